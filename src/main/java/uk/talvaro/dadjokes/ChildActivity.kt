/*
 * Hosts fragments in a wrapper layout and does three checks each time it resumes: schedule joke
 * notifications, show a joke passed in the intent, and maybe ask for a store rating. onNewIntent
 * swaps in the latest intent so onResume reads its joke extra. Once the joke is shown, the intent
 * is cleared so it is pushed only once. The rating prompt appears at most once every five days,
 * and only after the app has been opened more than once.
 */
package uk.talvaro.dadjokes

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import java.util.Calendar
import uk.talvaro.dadjokes.global.Analytics
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.JokeBroadcastReceiver
import uk.talvaro.dadjokes.global.RootActivity
import uk.talvaro.dadjokes.jokes.ViewJokeFrag
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class ChildActivity : RootActivity() {

    // OVERRIDES //

    override fun getLayoutId() = R.layout.activity_wrapper
    override fun getFragmentContainerId() = R.id.fragment_container

    override fun onCreateWrappedView() {}

    override fun onNewIntent(intent: Intent) {
        // Without this, getIntent would keep returning the first launch intent, and onResume would
        // miss a joke sent to an already running activity.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // Scheduling happens only when nothing is scheduled yet and the user still allows
        // notifications.
        if (!AppDatabase.instance.isScheduled && AppDatabase.instance.allowNotifications)
            JokeBroadcastReceiver.scheduleJokes(false)

        // check for a joke in the intent, if so display it
        val jokeJson = intent.getStringExtra(JokeBroadcastReceiver.KEY_SHOW_JOKE)
        if (!TextUtils.isEmpty(jokeJson)) {
            val joke = Gson().fromJson(jokeJson, Joke::class.java)
            val frag = ViewJokeFrag()
            frag.setJoke(joke)
            pushFragment(frag)
            // An empty intent stops the same joke from being pushed again on the next resume.
            intent = Intent()
        }

        // check if we need to show the rate us now dialog
        val rateUsNowShown = AppDatabase.instance.rateUsNowShown
        val lastShown = Calendar.getInstance()
        lastShown.timeInMillis = rateUsNowShown
        // lastShown becomes the stored show time plus five days. If the prompt was shown at noon
        // on day 1, it can show again after noon on day 6.
        lastShown.add(Calendar.DAY_OF_YEAR, 5)
        val now = Calendar.getInstance()
        // -1 marks a prompt that was never shown. Either way it waits until the app has been
        // opened at least twice.
        if ((now.after(lastShown) || rateUsNowShown == -1L) && AppDatabase.instance.appOpenedTimes > 1) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.rate_us_now)
                    .setNegativeButton(R.string.not_now) { _, _ ->
                        Analytics.logSettingEvent(Analytics.SETTING_NAME_RATE_CLICKED, "No")
                    }
                    .setPositiveButton(R.string.sure_thing) { _, _ ->
                        Analytics.logSettingEvent(Analytics.SETTING_NAME_RATE_CLICKED, "Yes")
                        val netStr = "https://play.google.com/store/apps/details?id=${App.context.packageName}"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(netStr))
                        startActivity(intent)
                    }.show()

            Analytics.logSettingEvent(Analytics.SETTING_NAME_RATE_SHOWN, "Yes")
            val showDate = Calendar.getInstance()
            // Saving the show time here restarts the five-day wait whichever button is pressed, or
            // if the dialog is dismissed.
            AppDatabase.instance.rateUsNowShown = showDate.timeInMillis
        }
    }
}
