/*
 * Checks the jokes screens. It covers the first run fetching and saving a joke, the new-joke
 * button's busy state, list order, failures reported in a snackbar, loading ending even when the
 * user leaves mid-fetch, the done button, and sharing from a row. Most tests save jokes with
 * chosen ids before launch, then read results back from both the store and the list rows. Fetches
 * end asynchronously, so the tests wait on the button or the loading container rather than
 * asserting straight after a click.
 */
package uk.talvaro.dadjokes

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import uk.talvaro.dadjokes.jokes.JokesFragment
import uk.talvaro.dadjokes.jokes.ViewJokeFrag
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class JokesTest : AppTest() {

    private fun jokesList(activity: ChildActivity): View =
        activity.fragmentManager.findFragmentByTag(JokesFragment::class.java.name).view!!

    /**
     * The id is set after construction, so each test gives each joke its own chosen id before
     * saving.
     */
    private fun saveJoke(id: String, text: String) =
        AppDatabase.instance.saveJoke(Joke(text).apply { this.id = id })

    @Test
    fun firstRunFetchesSavesAndShowsAJoke() {
        // With nothing saved, launching fetches one joke, saves it and shows it on the joke
        // screen. It also appears as the only list row.
        val activity = launch()

        val saved = AppDatabase.instance.allSavedJokes.single().joke
        assertEquals(saved, activity.findViewById<TextView>(R.id.show_joke_text).text)
        assertEquals(listOf(saved), rows(jokesList(activity).findViewById(R.id.recycler_view_jokes)))
    }

    @Test
    fun newJokeIsFetchedShownAndListedNewestFirst() {
        saveJoke("a", "First")
        saveJoke("b", "Second")
        val activity = launch()
        val recycler = jokesList(activity).findViewById<RecyclerView>(R.id.recycler_view_jokes)

        val newJoke = activity.findViewById<Button>(R.id.jokes_get_new)
        newJoke.performClick()
        // While the fetch runs, the button is disabled and its label says a joke is being found.
        // It becomes enabled again only when the fetch ends.
        assertFalse(newJoke.isEnabled)
        assertEquals(activity.getString(R.string.finding_you_a_joke), newJoke.text)
        waitFor { newJoke.isEnabled }

        // The fetched joke is last in allSavedJokes but first in the list, so the list reads
        // fetched, Second, First.
        val fetched = AppDatabase.instance.allSavedJokes.last().joke
        assertEquals(fetched, activity.findViewById<TextView>(R.id.show_joke_text).text)
        assertEquals(listOf(fetched, "Second", "First"), rows(recycler))
        assertEquals(activity.getString(R.string.get_me_a_new_joke), newJoke.text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_container).visibility)
    }

    @Test
    fun failedFetchShowsASnackbarAndGivesTheButtonBack() = withServiceDown {
        // With the service stopped, the first-run fetch fails. A snackbar reports it, nothing is
        // saved, and the empty list shows a single no-jokes row.
        val activity = launch()
        assertEquals(activity.getString(R.string.unable_to_get_joke), snackbarText(activity))
        assertTrue(AppDatabase.instance.allSavedJokes.isEmpty())
        assertEquals(listOf(activity.getString(R.string.no_jokes_yet)),
            rows(jokesList(activity).findViewById(R.id.recycler_view_jokes)))

        val newJoke = activity.findViewById<Button>(R.id.jokes_get_new)
        newJoke.performClick()
        waitFor { newJoke.isEnabled }
        assertEquals(activity.getString(R.string.get_me_a_new_joke), newJoke.text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_container).visibility)
    }

    @Test
    fun fetchEndingWithNoJokeOrAfterLeavingStillEndsTheLoading() {
        saveJoke("a", "First")
        val activity = launch()
        val newJoke = activity.findViewById<Button>(R.id.jokes_get_new)
        // A 500 reply is a fetch that ends with no joke. The snackbar and the hidden loading
        // container show that it is handled as a failure.
        withServiceDown(errorStatus = 500) {
            newJoke.performClick()
            waitFor { newJoke.isEnabled }
        }
        assertEquals(activity.getString(R.string.unable_to_get_joke), snackbarText(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_container).visibility)

        // A fetch is started and the user leaves for search before it ends. The loading container
        // must still hide once the fetch ends.
        newJoke.performClick()
        openFromDrawer(activity, R.id.search)
        waitForLoadingToHide(activity)
    }

    @Test
    fun doneOnTheJokeScreenGoesBack() {
        val activity = launch()
        // After launch, the container holds the joke screen, with the jokes list beneath it on the
        // back stack.
        assertTrue(activity.fragmentManager.findFragmentById(R.id.fragment_container) is ViewJokeFrag)

        activity.findViewById<Button>(R.id.view_joke_done).performClick()
        // Robolectric's back action only finishes; a phone first pops the fragment back stack.
        assertTrue(activity.isFinishing)
        activity.fragmentManager.popBackStackImmediate()
        assertTrue(activity.fragmentManager.findFragmentById(R.id.fragment_container) is JokesFragment)
    }

    @Test
    fun shareStartsAChooserWithTheJoke() {
        saveJoke("a", "Shared joke")
        val activity = launch()
        val recycler = jokesList(activity).findViewById<RecyclerView>(R.id.recycler_view_jokes)
        // A RecyclerView creates its rows only once it has been measured and laid out. A fixed 480
        // by 800 size is therefore given before child 0 is read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)

        recycler.getChildAt(0).findViewById<Button>(R.id.share).performClick()
        // Share starts a chooser that wraps a SEND intent whose text is the row's joke.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Shared joke", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
