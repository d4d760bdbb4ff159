/*
 * Searches jokes by the text in a search view and lists the matches in a recycler. Pressing the
 * search button and submitting the query both run onClick. onClick shows the loading container and
 * calls Api.search asynchronously. A reply with results installs a new JokesAdapter; no results or
 * a network failure shows a snackbar instead. Callbacks check fragmentStateAllowsContinue before
 * showing a snackbar, because the reply can arrive after the user has left.
 */
package uk.talvaro.dadjokes.search

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.api.Api
import uk.talvaro.dadjokes.api.SearchResult
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.RootFragment
import uk.talvaro.dadjokes.jokes.JokesAdapter

class SearchFragment : RootFragment(), View.OnClickListener {

    private var jokeRecycler: RecyclerView? = null
    override fun getLayoutId() = R.layout.frag_search
    private var searchView: SearchView? = null

    override fun onCreateWrappedView(rootView: View) {
        jokeRecycler = rootView.findViewById(R.id.recycler_view_jokes)
        jokeRecycler?.layoutManager = LinearLayoutManager(App.context)

        searchView = rootView.findViewById(R.id.search_view)

        val searchBtn = rootView.findViewById<Button>(R.id.search)
        searchBtn?.setOnClickListener(this)
        searchBtn?.requestFocus()

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submitting reuses the button handler; onClick does not use the view passed to
                // it.
                onClick(searchView)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning false leaves text changes to the search view's default handling, so
                // nothing is searched while typing.
                return false
            }
        })
    }

    override fun onClick(v: View?) {
        listener.showLoadingContainer()
        // The current query text is sent as it stands, including when it is empty.
        Api.search(searchView?.query.toString(), object : Callback<SearchResult> {
            override fun onResponse(call: Call<SearchResult>, response: Response<SearchResult>) {
                // A missing body, as Retrofit gives for a non-success HTTP status, is treated the
                // same as an empty result list.
                val results = response.body()?.results
                if (results == null || results.isEmpty()) {
                    searchView?.also {
                        // The user may have left this screen while the search ran.
                        if (fragmentStateAllowsContinue())
                            Snackbar.make(it, getString(R.string.search_no_results), Snackbar.LENGTH_LONG).show()
                        listener.hideLoadingContainer()
                    }

                    return
                }

                jokeRecycler?.also {
                    // Each successful search replaces the adapter, so earlier results are dropped
                    // rather than appended.
                    it.adapter = JokesAdapter(results.toMutableList(), true)
                }

                listener.hideLoadingContainer()
            }

            override fun onFailure(call: Call<SearchResult>, t: Throwable) {
                // Only the network failure reaches here; an HTTP error status arrives in
                // onResponse instead.
                searchView?.also {
                    if (fragmentStateAllowsContinue())
                        Snackbar.make(it, getString(R.string.search_error), Snackbar.LENGTH_LONG).show()
                    listener.hideLoadingContainer()
                }
            }
        })
    }
}
