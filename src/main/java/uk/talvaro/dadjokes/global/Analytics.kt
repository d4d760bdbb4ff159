/*
 * Sends settings changes to Firebase Analytics. Every change is logged as the same SettingsEvent,
 * with one parameter whose key is the setting name and whose value is the new setting.
 */
package uk.talvaro.dadjokes.global

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics{
    private const val KEY_SETTINGS_EVENT = "SettingsEvent"
    const val SETTING_NAME_TIME_SELECTION = "TimeSelection"
    const val SETTING_NAME_ALLOW_NOTIFICATIONS ="AllowNotifications"
    const val SETTING_NAME_RATE_SHOWN ="RateUsShown"
    const val SETTING_NAME_RATE_CLICKED ="RateUsClicked"

    /**
     * Created on the first logged event, so App.context must be usable by then.
     */
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(App.context) }

    /**
     * For example, passing SETTING_NAME_ALLOW_NOTIFICATIONS and "true" logs SettingsEvent with
     * AllowNotifications set to "true".
     */
    fun logSettingEvent(settingName: String, settingValue: String) {
        val params = Bundle()
        params.putString(settingName, settingValue)
        firebaseAnalytics.logEvent(KEY_SETTINGS_EVENT, params)
    }
}
