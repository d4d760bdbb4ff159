/*
 * Opens settings from the drawer and checks two controls. The notification box stores the setting,
 * sets or clears the daily alarm, and shows or hides the time controls. The time button opens a
 * picker that starts at the stored time; confirming it stores the new time and reschedules the
 * alarm. Every change logs exactly one settings event, which the tests read back from the log
 * under the FirebaseAnalytics tag.
 */
package uk.talvaro.dadjokes

import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import uk.talvaro.dadjokes.global.Analytics
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class SettingsTest : AppTest() {

    private lateinit var screen: View

    private fun openSettings() {
        AppDatabase.instance.saveJoke(Joke("saved"))
        screen = openFromDrawer(launch(), R.id.settings)
    }

    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun notificationsBoxStoresTheSettingAndTogglesTheAlarmAndTimeControls() {
        openSettings()
        val box = screen.findViewById<CheckBox>(R.id.setting_send_notification)
        val time = screen.findViewById<Button>(R.id.setting_select_notification_time)
        // Notifications start allowed in a new store, so the box is checked and the time button is
        // visible.
        assertTrue(box.isChecked)
        assertEquals(View.VISIBLE, time.visibility)
        assertEquals("Ad", screen.findViewById<TextView>(R.id.settings_ad_view).text)

        // Unticking stores false, cancels the alarm and hides the time button and its explanation.
        // INVISIBLE keeps the space they take up in the layout.
        box.performClick()
        assertFalse(AppDatabase.instance.allowNotifications)
        assertNull(alarms.peekNextScheduledAlarm())
        assertEquals(View.INVISIBLE, time.visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.setting_explanation_time).visibility)

        // Ticking again stores true, sets an alarm and shows the button. Each click logs its own
        // event.
        box.performClick()
        assertTrue(AppDatabase.instance.allowNotifications)
        assertNotNull(alarms.peekNextScheduledAlarm())
        assertEquals(View.VISIBLE, time.visibility)
        assertEquals(listOf("SettingsEvent {AllowNotifications=false}", "SettingsEvent {AllowNotifications=true}"), events())
    }

    @Test
    fun timeButtonPicksFromTheStoredTimeAndReschedules() {
        // Only the hour and minute are set on today's date. The picker then reads 7 and 30 back
        // from the stored time.
        AppDatabase.instance.scheduledTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 7)
            set(Calendar.MINUTE, 30)
        }.timeInMillis
        openSettings()
        val time = screen.findViewById<Button>(R.id.setting_select_notification_time)

        time.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(7, shadowOf(picker).hourOfDay)
        assertEquals(30, shadowOf(picker).minute)

        picker.updateTime(13, 5)
        // updateTime changes the picker, and the positive click confirms the choice as a tap on OK
        // would.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        // The label uses two-digit 12-hour time with lower-case am or pm: 13:05 shows as 01:05 pm,
        // and 9:00 as 09:00 am.
        assertEquals("01:05 pm", time.text)
        val stored = Calendar.getInstance().apply { timeInMillis = AppDatabase.instance.scheduledTime }
        assertEquals(13, stored.get(Calendar.HOUR_OF_DAY))
        assertEquals(5, stored.get(Calendar.MINUTE))
        // The next alarm fires at the chosen 13:05, just as the stored time does.
        val alarm = Calendar.getInstance().apply { timeInMillis = alarms.peekNextScheduledAlarm()!!.triggerAtTime }
        assertEquals(13, alarm.get(Calendar.HOUR_OF_DAY))
        assertEquals(5, alarm.get(Calendar.MINUTE))
        assertEquals(listOf("SettingsEvent {TimeSelection=01:05 pm}"), events())

        picker.updateTime(9, 0)
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        assertEquals("09:00 am", time.text)
    }

    @Test
    fun analyticsSendsOneEventPerSettingChange() {
        // Calling Analytics directly gives one log line that holds the setting's name and value.
        Analytics.logSettingEvent(Analytics.SETTING_NAME_TIME_SELECTION, "10:15 am")
        assertEquals(listOf("SettingsEvent {TimeSelection=10:15 am}"), events())
    }
}
