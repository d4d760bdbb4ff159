package uk.talvaro.dadjokes.global

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import uk.talvaro.dadjokes.realm.AppDatabase

class App : Application() {

    /**
     * The context is set first: AppDatabase builds its instance from it as soon as it is touched.
     * Each start of the app counts one opening.
     */
    override fun onCreate() {
        super.onCreate()
        context = this
        AppDatabase.instance.appOpenedTimes++
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                if (currentActivity == activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        lateinit var context: Context

        /**
         * The activity in front, or null while none is.
         */
        var currentActivity: Activity? = null
    }
}
