/*
 * Binds one joke row and, when the row's share button is tapped, shares the joke text through the
 * system chooser.
 */
package uk.talvaro.dadjokes.jokes

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.databinding.JokeRowBinding
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.realm.models.Joke

class JokeHolder(private val binding: JokeRowBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    fun setBinding(joke: Joke) {
        binding.joke = joke
        binding.share.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // Reads the joke bound at tap time, so a recycled holder shares whichever row it
            // currently shows.
            putExtra(Intent.EXTRA_TEXT, binding.joke?.joke)
            type = "text/plain"
        }
        // With no current activity, the tap does nothing.
        App.currentActivity?.let {
            it.startActivity(
                Intent.createChooser(
                    shareIntent,
                    App.context.getString(R.string.share_joke_dialog_title)
                )
            )
        }
    }
}
