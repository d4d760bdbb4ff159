/*
 * Keeps the app's single Realm instance for saved jokes and wraps a private shared-preferences
 * file for notification and usage settings. The one instance is built eagerly in the companion,
 * and its init calls Realm.init with App.context, so that context must be ready before first
 * access. Setting notification permission or schedule time stores the value, then cancels or
 * re-arms alarms through JokeBroadcastReceiver.
 */
package uk.talvaro.dadjokes.realm

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import io.realm.Realm
import java.util.Calendar
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.JokeBroadcastReceiver
import uk.talvaro.dadjokes.realm.models.Joke

class AppDatabase private constructor() {
    private val realm: Realm

    val allSavedJokes: List<Joke>
        get() {
            val query = realm.where(Joke::class.java)
            return query.findAll()
        }

    private val sharedPrefs: SharedPreferences
        get() = App.context.getSharedPreferences(SP_REALM, Context.MODE_PRIVATE)

    val isScheduled: Boolean
        get() = sharedPrefs.getBoolean(scheduledKey, false)

    private val scheduledKey: String
        get() {
            // The app's version code is appended to the base key, so the scheduled flag starts
            // false again after each update. For example, version 12 reads KEY_SCHEDULED followed
            // by "12". If the package lookup fails, the bare key is used.
            var key = KEY_SCHEDULED
            try {
                val packageInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
                key += packageInfo.versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return key
        }

    var allowNotifications: Boolean
        get() = sharedPrefs.getBoolean(KEY_ALLOW_NOTIFICATIONS, true)
        set(allow) {
            sharedPrefs.edit().putBoolean(KEY_ALLOW_NOTIFICATIONS, allow).apply()
            // Turning notifications off cancels pending alarms, and turning them on schedules them
            // again.
            if (!allow) {
                JokeBroadcastReceiver.cancelSchedule()
            } else {
                JokeBroadcastReceiver.scheduleJokes(false)
            }
        }

    var rateUsNowShown: Long
        get() = sharedPrefs.getLong(KEY_RATE_US_NOW, -1)
        set(rateShownTimeStamp) {
            sharedPrefs.edit().putLong(KEY_RATE_US_NOW, rateShownTimeStamp).apply()
        }

    var appOpenedTimes: Int
        get() = sharedPrefs.getInt(KEY_APP_OPENED, 0)
        set(openedTimes) {
            sharedPrefs.edit().putInt(KEY_APP_OPENED, openedTimes).apply()
        }

    var scheduledTime: Long
        get() {
            // The default is 09:00 today in the device's time zone; seconds and milliseconds keep
            // their current values.
            val notifyTime = Calendar.getInstance()
            notifyTime.set(Calendar.HOUR_OF_DAY, 9)
            notifyTime.set(Calendar.MINUTE, 0)
            return sharedPrefs.getLong(KEY_SCHEDULE_TIME, notifyTime.timeInMillis)
        }
        set(scheduled) {
            // commit writes synchronously, so the new time is stored before the alarms are
            // cancelled and rebuilt below.
            sharedPrefs.edit().putLong(KEY_SCHEDULE_TIME, scheduled).commit()
            JokeBroadcastReceiver.cancelSchedule()
            JokeBroadcastReceiver.scheduleJokes(false)
        }

    init {
        Realm.init(App.context)
        realm = Realm.getDefaultInstance()
    }

    fun setScheduled() {
        sharedPrefs.edit().putBoolean(scheduledKey, true).commit()
    }

    fun saveJoke(joke: Joke) {
        // insertOrUpdate replaces any stored joke with the same primary-key id instead of adding a
        // duplicate.
        realm.executeTransaction { t -> t.insertOrUpdate(joke) }
    }

    companion object {
        /**
         * Created when the companion is first loaded, which opens Realm at that moment.
         */
        private var db: AppDatabase = AppDatabase()

        const val SP_REALM = "SP_REALM_SHARED_PREFERENCES"
        const val KEY_SCHEDULED = "uk.talvaro.dadjokes.realm.key_scheduled"
        const val KEY_ALLOW_NOTIFICATIONS = "uk.talvaro.dadjokes.realm.key_allow_notifications"
        const val KEY_RATE_US_NOW = "uk.talvaro.dadjokes.realm.key_rate_us_now"
        const val KEY_APP_OPENED = "uk.talvaro.dadjokes.realm.key_app_opened"
        const val KEY_SCHEDULE_TIME = "uk.talvaro.dadjokes.realm.key_schedule_time"

        val instance: AppDatabase
            get() = db
    }
}
