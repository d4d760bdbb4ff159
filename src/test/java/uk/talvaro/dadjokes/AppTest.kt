package uk.talvaro.dadjokes

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import jokeservice.JokeService
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.jokes.JokesAdapter
import uk.talvaro.dadjokes.realm.AppDatabase

/**
 * Runs the app under Robolectric against the stand-in joke service on loopback.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        var service = JokeService()

        init {
            System.setProperty("dadjokes.api.url", service.url)
        }
    }

    /**
     * AppDatabase's instance lives on from test to test in Robolectric's sandbox, while each test
     * has a new App: a new instance opens the new App's store.
     */
    @Before
    fun openNewDatabase() {
        val constructor = AppDatabase::class.java.getDeclaredConstructor().apply { isAccessible = true }
        AppDatabase::class.java.getDeclaredField("db").apply { isAccessible = true }.set(null, constructor.newInstance())
    }

    val alarms
        get() = shadowOf(App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Launches ChildActivity and waits until its loading container hides. */
    fun launch(intent: Intent? = null): ChildActivity {
        val activity = Robolectric.buildActivity(ChildActivity::class.java, intent).setup().get()
        waitForLoadingToHide(activity)
        return activity
    }

    fun waitForLoadingToHide(activity: ChildActivity) =
        waitFor { activity.findViewById<View>(R.id.loading_container).visibility == View.GONE }

    /** Picks a drawer item and gives the view of the root screen that it shows. */
    fun openFromDrawer(activity: ChildActivity, item: Int): View {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(item))
        // The switch is done before any reply that a call made earlier posts to the main thread.
        activity.fragmentManager.executePendingTransactions()
        idle()
        return activity.fragmentManager.findFragmentById(R.id.fragment_container).view!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        idle()
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    /** Runs block with the joke service stopped, or answering every call with errorStatus. */
    fun withServiceDown(errorStatus: Int? = null, block: () -> Unit) {
        val port = URI(service.url).port
        service.stop()
        val failing = errorStatus?.let { status ->
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
                start()
            }
        }
        try {
            block()
        } finally {
            failing?.stop(0)
            service = JokeService(port)
        }
    }

    /** The texts of a list's rows, each bound as the list binds it. */
    fun rows(recycler: RecyclerView): List<String> {
        val adapter = recycler.adapter as JokesAdapter
        return (0 until adapter.itemCount).map {
            val holder = adapter.createViewHolder(recycler, 0)
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.joke_text).text.toString()
        }
    }

    fun snackbarText(activity: ChildActivity): String? =
        activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
}
