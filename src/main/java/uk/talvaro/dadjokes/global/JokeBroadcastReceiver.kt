/*
 * Delivers the daily joke notification. An alarm set by scheduleJokes fires this receiver, which
 * fetches a random joke, stores it through JokeCallback and posts a notification that opens
 * ChildActivity with the joke. If the fetch fails, the receiver moves the alarm fifteen minutes
 * ahead. The same receiver handles the boot broadcast by setting the alarm again. A partial wake
 * lock is held from receipt until the work finishes, and each path releases it.
 */
package uk.talvaro.dadjokes.global

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import java.util.Calendar
import retrofit2.Call
import retrofit2.Response
import uk.talvaro.dadjokes.ChildActivity
import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.api.Api
import uk.talvaro.dadjokes.api.JokeCallback
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class JokeBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pm:PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // onReceive returns before the asynchronous fetch completes, so this lock keeps the CPU
        // awake until a callback releases it.
        val wl:PowerManager.WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DadJokes:WakeTag")
        wl.acquire()

        // Alarms do not survive a reboot, so boot restores the daily alarm at the stored time,
        // while notifications are allowed.
        if (intent.action != null && intent.action == Intent.ACTION_BOOT_COMPLETED){
            if (AppDatabase.instance.allowNotifications) scheduleJokes(false)
            wl.release()
        }else{
            Api.getRandomJoke(object : JokeCallback(){
                override fun onResponse(call: Call<Joke>, response: Response<Joke>) {
                    // super stores the joke in AppDatabase, and then the notification is posted;
                    // sendMessage skips the notification when the body is null.
                    super.onResponse(call, response)
                    sendMessage(response.body(), context)
                    wl.release()
                }

                override fun onFailure(call: Call<Joke>, t: Throwable) {
                    scheduleJokes(true) // Reschedule if we get a failure
                    wl.release()
                }
            })
        }
    }

    companion object{
        /**
         * Intent extra that carries the joke to ChildActivity as JSON.
         */
        const val KEY_SHOW_JOKE = "uk.talvaro.dadjokes.Global.key_show_joke"
        private const val JOKE_BROADCAST_ID:Int = 1772
        private const val JOKE_NOTIFICATION_ID:Int = 1883

        /**
         * Schedule a repeating broadcast to execute each interval.
         * If reschedule is set then the alarm will be set for now + 15 mins
         */
        fun scheduleJokes(reschedule:Boolean) {
            val context:Context = App.context
            val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Schedule the alarm
            val calendar:Calendar = Calendar.getInstance()
            val selectedTime:Calendar = Calendar.getInstance()
            selectedTime.timeInMillis = AppDatabase.instance.scheduledTime

            if (!reschedule){
                calendar.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE))

                // Worked example: the stored time is 07:30 and it is now 09:00. Today at 07:30 has
                // already passed, so the first alarm is tomorrow at 07:30. Seconds and
                // milliseconds keep the current time's values.
                if (calendar.timeInMillis < Calendar.getInstance().timeInMillis) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                }
            }else{
                calendar.add(Calendar.MINUTE, 15)
            }

            // getPendingIntent always returns a matching intent, so this replaces any earlier
            // alarm. Later daily repeats then count from this start time, including after a retry.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                getPendingIntent(context))

            AppDatabase.instance.setScheduled()
        }

        /**
         * Cancels the repeating broadcast.
         */
        fun cancelSchedule() {
            val alarmManager: AlarmManager = App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(getPendingIntent(App.context))
        }

        /**
         * The request code and target are the same each time, so cancelSchedule matches the alarm
         * that scheduleJokes set.
         */
        private fun getPendingIntent(context: Context): PendingIntent {
            return PendingIntent.getBroadcast(context,
                JOKE_BROADCAST_ID,
                Intent(context, JokeBroadcastReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun sendMessage(joke: Joke?, context: Context) {
            if (joke == null){
                return
            }

            // Create the pending intent
            val intent = Intent(context, ChildActivity::class.java)
            // The whole joke travels in the extra as a JSON string.
            intent.putExtra(KEY_SHOW_JOKE, Gson().toJson(joke))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // FLAG_CANCEL_CURRENT with request code 0 replaces the previous intent and its extras
            // for each new notification.
            val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "dadjokes_notification_channel")
                .setContentText(joke.joke)
                .setContentTitle(context.getString(R.string.joke_notification_title))
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.joke_notification_arrived))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pIntent)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Oreo notifications
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val description = "Dad Jokes"
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel("dadjokes_notification_channel", description, importance)

                notificationManager.createNotificationChannel(channel)
            }

            // The fixed id means each new joke replaces the previous notification instead of
            // stacking.
            notificationManager.notify(JOKE_NOTIFICATION_ID, builder.build())
        }
    }

}
