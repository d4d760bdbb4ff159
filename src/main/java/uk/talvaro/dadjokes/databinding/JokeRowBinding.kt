/*
 * Inflates joke_row and looks up its share button and joke text view once, at construction.
 * Setting joke writes that joke's text into the row, so a reused row is rebound just by assigning
 * the property again.
 */
package uk.talvaro.dadjokes.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.realm.models.Joke

/**
 * The binding of joke_row, written by hand as the Maven build has no data binding compiler.
 */
class JokeRowBinding private constructor(val root: View) {
    val share: Button = root.findViewById(R.id.share)
    private val jokeText: TextView = root.findViewById(R.id.joke_text)

    var joke: Joke? = null
        set(value) {
            field = value
            // A null joke leaves the text view empty, because value?.joke is then null.
            jokeText.text = value?.joke
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): JokeRowBinding {
            return JokeRowBinding(inflater.inflate(R.layout.joke_row, parent, attachToParent))
        }
    }
}
