package uk.talvaro.dadjokes.jokes

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.api.Api
import uk.talvaro.dadjokes.api.JokeCallback
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.global.RootFragment
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class JokesFragment : RootFragment(), View.OnClickListener {

    override fun getLayoutId() = R.layout.frag_jokes

    private lateinit var jokeRecycler: RecyclerView
    private lateinit var newJoke: Button

    /**
     * Shared by the button and the automatic fetch in onResume.
     */
    private val onResponseListener = object : JokeCallback() {
        override fun onResponse(call: Call<Joke>, response: Response<Joke>) {
            super.onResponse(call, response)

            // The response can arrive after the fragment has detached. Returning here avoids
            // touching its views; the activity's loading container is still hidden.
            if (activity == null)
                return listener.hideLoadingContainer()

            val frag = ViewJokeFrag()
            // A null body, such as from an error status, is handled as a failure.
            val joke = response.body() ?: return onFailure(call, HttpException(response))
            frag.setJoke(joke)
            listener.pushFragment(frag)
            (jokeRecycler.adapter as JokesAdapter).refresh()
            newJoke.setText(R.string.get_me_a_new_joke)
            newJoke.isEnabled = true
            listener.hideLoadingContainer()
        }

        override fun onFailure(call: Call<Joke>, t: Throwable) {
            // Failure can also arrive while detaching or finishing, when the Snackbar anchor may
            // be gone.
            if (activity == null || activity?.isFinishing == true || !isAdded)
                return listener.hideLoadingContainer()

            Snackbar.make(jokeRecycler, R.string.unable_to_get_joke, Snackbar.LENGTH_SHORT).show()
            newJoke.setText(R.string.get_me_a_new_joke)
            newJoke.isEnabled = true
            listener.hideLoadingContainer()
        }
    }

    override fun onCreateWrappedView(rootView: View) {
        jokeRecycler = rootView.findViewById(R.id.recycler_view_jokes)
        jokeRecycler.layoutManager = LinearLayoutManager(App.context)
        newJoke = rootView.findViewById(R.id.jokes_get_new)
        newJoke.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        // With no saved jokes, one is fetched automatically on every resume until something is
        // saved.
        if (AppDatabase.instance.allSavedJokes.isEmpty()) {
            newJoke.isEnabled = false
            newJoke.setText(R.string.finding_you_a_joke)
            listener.showLoadingContainer()
            Api.getRandomJoke(onResponseListener)
        }

        // The adapter is rebuilt from a fresh copy on each resume, so changes made while away show
        // up. It lists the newest first, as refresh does.
        jokeRecycler.adapter = JokesAdapter(AppDatabase.instance.allSavedJokes.reversed().toMutableList())
    }

    /**
     * The button stays disabled until either callback re-enables it, which prevents duplicate
     * requests from repeated taps.
     */
    override fun onClick(view: View) {
        listener.showLoadingContainer()
        newJoke.isEnabled = false
        newJoke.setText(R.string.finding_you_a_joke)
        Api.getRandomJoke(onResponseListener)
    }
}
