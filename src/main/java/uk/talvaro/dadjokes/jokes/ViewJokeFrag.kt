/*
 * Shows one joke's text in a fragment and closes on the done button. The joke can arrive before or
 * after the views exist: setJoke stores it and updates any existing text view, and
 * onCreateWrappedView applies a stored joke once the views are found.
 */
package uk.talvaro.dadjokes.jokes

import android.view.View
import android.widget.Button
import android.widget.TextView
import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.global.RootFragment
import uk.talvaro.dadjokes.realm.models.Joke

class ViewJokeFrag : RootFragment(), View.OnClickListener {

    private var jokeView: TextView? = null
    override fun getLayoutId() = R.layout.frag_show_joke
    private var done: Button? = null
    private var joke: Joke? = null

    override fun onCreateWrappedView(rootView: View) {
        jokeView = rootView.findViewById(R.id.show_joke_text)
        done = rootView.findViewById(R.id.view_joke_done)

        joke?.let { jokeView?.text = it.joke }
        done?.setOnClickListener(this)
    }

    fun setJoke(joke: Joke) {
        this.joke = joke
        jokeView?.text = joke.joke
    }

    override fun onClick(view: View) {
        activity?.onBackPressed()
    }
}
