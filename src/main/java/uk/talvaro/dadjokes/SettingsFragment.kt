/*
 * Settings screen that turns joke notifications on or off and picks their time, saving both
 * straight to AppDatabase, and loads a banner ad. The checkbox starts from the stored setting.
 * Each change is saved, logged, and shows or hides the time controls through
 * setTimeSelectionVisibility. The time button opens a picker that starts at the stored time. A
 * chosen time is shown on the button as 12-hour text and stored as today's date with that hour and
 * minute. The views must be bound before the listeners or setTimeSelectionVisibility run.
 */
package uk.talvaro.dadjokes

import android.app.TimePickerDialog
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Calendar
import uk.talvaro.dadjokes.global.Analytics
import uk.talvaro.dadjokes.global.RootFragment
import uk.talvaro.dadjokes.realm.AppDatabase

class SettingsFragment : RootFragment() {
    private lateinit var sendNotification: CheckBox
    private lateinit var selectTimeExplanation: TextView
    private lateinit var selectTime: Button
    private lateinit var adView: AdView

    override fun getLayoutId() = R.layout.frag_settings

    override fun onCreateWrappedView(rootView: View) {
        sendNotification = rootView.findViewById(R.id.setting_send_notification)
        selectTimeExplanation = rootView.findViewById(R.id.setting_explanation_time)
        selectTime = rootView.findViewById(R.id.setting_select_notification_time)

        // The stored value is set before the listener is attached, so this first setting is not
        // saved back or logged.
        sendNotification.isChecked = AppDatabase.instance.allowNotifications
        sendNotification.setOnCheckedChangeListener { _, isChecked ->
            AppDatabase.instance.allowNotifications = isChecked
            setTimeSelectionVisibility()
            Analytics.logSettingEvent(Analytics.SETTING_NAME_ALLOW_NOTIFICATIONS, isChecked.toString())
        }

        selectTime.setOnClickListener {
            // The picker is shown only while the activity is not finishing and the fragment is
            // still attached.
            if (!activity.isFinishing &&
                    isAdded) {
                val currentTime = Calendar.getInstance()
                // The picker starts at the hour and minute of the stored scheduled time.
                currentTime.timeInMillis = AppDatabase.instance.scheduledTime
                val hourOfDay = currentTime.get(Calendar.HOUR_OF_DAY)
                val minuteOfHour = currentTime.get(Calendar.MINUTE)

                val mTimePicker = TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { _, hourOfDayIn, minuteIn ->
                    val suffix = activity.getString(if (hourOfDayIn >= 12) R.string.pm else R.string.am)
                    // 12-hour display. For example, 13 becomes 1 with pm, 12 stays 12 with pm, and 0
                    // becomes 12 with am.
                    val hourToShow = if (hourOfDayIn > 12) hourOfDayIn - 12 else if (hourOfDayIn == 0) 12 else hourOfDayIn
                    // Minute and hour are zero-padded to two digits, so 21:05 displays as "09:05"
                    // with the pm suffix.
                    val minSuffix = if (minuteIn.toString().length < 2) "0$minuteIn" else minuteIn.toString()
                    val hourSuffix = if (hourToShow.toString().length < 2) "0$hourToShow" else hourToShow.toString()
                    selectTime.text = "$hourSuffix:$minSuffix $suffix"

                    // The date, seconds and milliseconds come from the current moment and only
                    // hour and minute are replaced, so the stored time can already be in the past.
                    val selection = Calendar.getInstance()
                    selection.set(Calendar.HOUR_OF_DAY, hourOfDayIn)
                    selection.set(Calendar.MINUTE, minuteIn)
                    AppDatabase.instance.scheduledTime = selection.timeInMillis

                    Analytics.logSettingEvent(Analytics.SETTING_NAME_TIME_SELECTION, selectTime.text.toString())
                }, hourOfDay, minuteOfHour, false)
                mTimePicker.setTitle(R.string.setting_select_time)
                mTimePicker.show()
            }
        }
        // Runs once so the time controls match the checkbox's starting state.
        setTimeSelectionVisibility()

        adView = rootView.findViewById(R.id.settings_ad_view)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun setTimeSelectionVisibility() {
        val sendNotEnabled = sendNotification.isChecked
        // INVISIBLE keeps the hidden controls' space, so the layout does not shift when
        // notifications are toggled.
        val vis = if (sendNotEnabled) View.VISIBLE else View.INVISIBLE
        selectTimeExplanation.visibility = vis
        selectTime.visibility = vis
    }
}
