/*
 * Launches ChildActivity through the shared base class and checks the first screen, the daily
 * alarm it schedules, drawer navigation, the joke that a notification intent carries, and when the
 * rate-us dialog appears. Each test starts with a new AppDatabase instance. Values set on
 * AppDatabase.instance before launch() therefore shape what the activity does when it is created
 * and resumed. Some tests call launch() several times, so each later check depends on the store
 * state that the earlier launches left behind.
 */
package uk.talvaro.dadjokes

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.JokeBroadcastReceiver
import uk.talvaro.dadjokes.global.LoadingFragment
import uk.talvaro.dadjokes.jokes.JokesFragment
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke
import uk.talvaro.dadjokes.search.SearchFragment

class ChildActivityTest : AppTest() {

    @Test
    fun launchShowsTheAppAndSchedulesTheDailyJoke() {
        val activity = launch()

        // The app starts once in this test, and that start counts as one opening.
        assertEquals(1, AppDatabase.instance.appOpenedTimes)
        assertSame(activity, App.currentActivity)
        assertEquals("Dad Jokes", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // These are the drawer's items in menu order: Jokes, Search, Settings.
        assertEquals(listOf("Jokes", "Search", "Settings"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals("Ad", activity.findViewById<TextView>(R.id.adView).text)
        assertNotNull(activity.fragmentManager.findFragmentByTag(JokesFragment::class.java.name))
        assertTrue(activity.fragmentManager.findFragmentById(R.id.loading_container) is LoadingFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_container).visibility)
        // Launching with notifications allowed, as they are in a new store, schedules the daily
        // joke. The store records this, and the next alarm repeats every day.
        assertTrue(AppDatabase.instance.isScheduled)
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm()?.interval)
    }

    @Test
    fun resumeSchedulesNothingWhenNotificationsAreOffOrAlreadyScheduled() {
        // With notifications off, resuming the activity sets no alarm.
        AppDatabase.instance.allowNotifications = false
        launch()
        assertNull(alarms.peekNextScheduledAlarm())

        AppDatabase.instance.allowNotifications = true
        JokeBroadcastReceiver.cancelSchedule()
        launch()
        // Notifications are allowed again and the alarm has been cancelled, yet this launch still
        // sets none. This is the already-scheduled case in the test's name.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun drawerItemsBecomeTheRootScreenAndCloseTheDrawer() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // mapOf keeps insertion order, so each pick differs from the screen before it. The walk
        // ends back on the jokes list.
        val screens = mapOf(R.id.search to SearchFragment::class.java, R.id.settings to SettingsFragment::class.java,
            R.id.jokes to JokesFragment::class.java)
        for ((item, screen) in screens) {
            // The drawer is opened without animation before each pick, so the check below shows
            // that the pick itself closed it.
            drawer.openDrawer(Gravity.START, false)
            activity.onNavigationItemSelected(menu.findItem(item))
            // Robolectric draws no frames: end the drawer's closing slide as a frame would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            idle()
            assertEquals(screen, activity.fragmentManager.findFragmentById(R.id.fragment_container).javaClass)
            assertFalse(drawer.isDrawerOpen(Gravity.START))
        }
    }

    @Test
    fun notificationIntentShowsItsJoke() {
        AppDatabase.instance.saveJoke(Joke("saved"))
        val joke = Joke("From the notification")
        val intent = Intent(App.context, ChildActivity::class.java)
            .putExtra(JokeBroadcastReceiver.KEY_SHOW_JOKE, Gson().toJson(joke))
        val activity = launch(intent)
        assertEquals("From the notification", activity.findViewById<TextView>(R.id.show_joke_text).text)

        val controller = Robolectric.buildActivity(ChildActivity::class.java).setup().pause()
        // putExtra on the same intent replaces the earlier extra with hand-written JSON that has
        // only a joke field. A paused activity that gets this new intent and resumes shows the
        // newer joke, not the one it was created with.
        controller.newIntent(intent.putExtra(JokeBroadcastReceiver.KEY_SHOW_JOKE, "{\"joke\":\"Brought back\"}")).resume()
        idle()
        assertEquals("Brought back", controller.get().findViewById<TextView>(R.id.show_joke_text).text)
    }

    @Test
    fun rateUsShowsAfterTheFirstOpeningOncePerFiveDays() {
        AppDatabase.instance.saveJoke(Joke("saved"))
        launch()
        // The first opening never shows the dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        AppDatabase.instance.appOpenedTimes = 2
        // A second opening whose last showing was four days ago is still inside the five-day gap,
        // so no dialog appears.
        AppDatabase.instance.rateUsNowShown = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)
        launch()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Six days since the last showing passes the gap. Showing the dialog stores the current
        // time as the new last showing, which the next assert checks to within a minute.
        AppDatabase.instance.rateUsNowShown = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)
        val activity = launch()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.rate_us_now), shadowOf(dialog).message)
        assertTrue(System.currentTimeMillis() - AppDatabase.instance.rateUsNowShown < 60_000)
        // The positive button opens the store page for the app's package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=uk.talvaro.dadjokes", store.dataString)

        // A last showing of -1 is far more than five days before now, so the dialog appears again.
        // Its negative button only dismisses it.
        AppDatabase.instance.rateUsNowShown = -1
        launch()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Each showing and each answer logs one settings event, read back from the log under the
        // FirebaseAnalytics tag. That gives four events, in order, for two showings.
        assertEquals(listOf("SettingsEvent {RateUsShown=Yes}", "SettingsEvent {RateUsClicked=Yes}",
            "SettingsEvent {RateUsShown=Yes}", "SettingsEvent {RateUsClicked=No}"),
            ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
    }
}
