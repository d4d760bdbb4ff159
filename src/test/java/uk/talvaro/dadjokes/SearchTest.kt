/*
 * Opens the search screen from the drawer and checks results found by button and by keyboard
 * submit. It also checks the messages for no results and for a failed call, and that leaving
 * mid-search ends the loading without a message. Each test saves a joke and launches first, and
 * searchAndWait blocks until the loading container hides after each query.
 */
package uk.talvaro.dadjokes

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class SearchTest : AppTest() {

    private lateinit var activity: ChildActivity
    private lateinit var screen: View

    private fun openSearch() {
        AppDatabase.instance.saveJoke(Joke("saved"))
        activity = launch()
        screen = openFromDrawer(activity, R.id.search)
    }

    private fun searchAndWait(term: String, submit: Boolean) {
        val searchView = screen.findViewById<SearchView>(R.id.search_view)
        searchView.setQuery(term, submit)
        // Setting the query without submit does not start a search, so the search button is
        // clicked instead.
        if (!submit) screen.findViewById<Button>(R.id.search).performClick()
        waitForLoadingToHide(activity)
    }

    private fun results() = rows(screen.findViewById<RecyclerView>(R.id.recycler_view_jokes))

    @Test
    fun searchListsTheResultsByButtonOrKeyboard() {
        openSearch()
        // Upper-case DOG still returns the two dog jokes, in the order the service gives them.
        searchAndWait("DOG", submit = false)
        assertEquals(listOf("What do you call a dog that does magic tricks? A labracadabrador.",
            "My dog used to chase people on a bike a lot. I had to take his bike away."), results())
        // A search that finds results shows no snackbar.
        assertNull(snackbarText(activity))

        searchAndWait("impasta", submit = true)
        assertEquals(listOf("What do you call a fake noodle? An impasta."), results())
    }

    @Test
    fun searchWithNoResultsOrAFailedCallSaysSo() {
        openSearch()
        searchAndWait("no such joke", submit = false)
        assertEquals(activity.getString(R.string.search_no_results), snackbarText(activity))

        withServiceDown {
            searchAndWait("dog", submit = true)
            assertEquals(activity.getString(R.string.search_error), snackbarText(activity))
        }
    }

    @Test
    fun leavingTheScreenDuringASearchEndsTheLoadingWithoutAMessage() {
        openSearch()
        // Submits a search, then leaves for the jokes list before its reply is handled. The
        // loading must end and no snackbar may appear.
        screen.findViewById<SearchView>(R.id.search_view).setQuery("no such joke", true)
        openFromDrawer(activity, R.id.jokes)
        waitForLoadingToHide(activity)
        assertNull(snackbarText(activity))
    }
}
