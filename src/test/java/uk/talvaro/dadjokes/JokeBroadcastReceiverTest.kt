/*
 * Drives JokeBroadcastReceiver through three paths against the joke service on loopback: its
 * alarm, a direct onReceive call, and the boot broadcast. It checks the saved joke, the
 * notification that opens ChildActivity with that joke, the fifteen-minute retry after a failed
 * fetch, and the daily alarm restored after boot. Both fetch paths end with the latest wake lock
 * no longer held.
 */
package uk.talvaro.dadjokes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.JokeBroadcastReceiver
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class JokeBroadcastReceiverTest : AppTest() {

    private val notifications
        get() = shadowOf(App.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun dailyAlarmFetchesSavesAndNotifiesTheJoke() {
        JokeBroadcastReceiver.scheduleJokes(false)
        // Fires the scheduled alarm's PendingIntent as the system would. The fetch ends
        // asynchronously, so the test polls until a notification appears.
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        waitFor { notifications.isNotEmpty() }

        val joke = AppDatabase.instance.allSavedJokes.single().joke
        val notification = notifications.single()
        assertEquals(joke, shadowOf(notification).contentText)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ChildActivity::class.java.name, open.component?.className)
        // The notification's tap intent carries the same joke as JSON under KEY_SHOW_JOKE, which
        // ChildActivity reads back.
        assertEquals(joke, Gson().fromJson(open.getStringExtra(JokeBroadcastReceiver.KEY_SHOW_JOKE), Joke::class.java).joke)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun failedFetchRetriesInFifteenMinutes() = withServiceDown {
        JokeBroadcastReceiver().onReceive(App.context, Intent(App.context, JokeBroadcastReceiver::class.java))
        waitFor { alarms.peekNextScheduledAlarm() != null }

        val delay = alarms.peekNextScheduledAlarm()!!.triggerAtTime - System.currentTimeMillis()
        // The delay is measured after the alarm is set, so it falls just under 15 minutes. The 14
        // to 15 minute range allows for the time that has passed.
        assertTrue(delay in TimeUnit.MINUTES.toMillis(14)..TimeUnit.MINUTES.toMillis(15))
        assertTrue(notifications.isEmpty())
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun bootRestoresTheDailyAlarmAtTheStoredTimeTomorrowOnceItHasPassedUnlessNotificationsAreOff() {
        // A stored time one minute in the past has already passed today. The restored alarm should
        // therefore fire at stored plus one day, within the 5-second tolerance below.
        val stored = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1)
        AppDatabase.instance.scheduledTime = stored
        JokeBroadcastReceiver.cancelSchedule()

        App.context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals((stored + AlarmManager.INTERVAL_DAY).toDouble(), alarm.triggerAtTime.toDouble(), 5_000.0)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // Boot only schedules the alarm; it fetches and saves nothing.
        assertTrue(AppDatabase.instance.allSavedJokes.isEmpty())

        AppDatabase.instance.allowNotifications = false
        App.context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
