/*
 * Feeds saved jokes to a RecyclerView and puts a placeholder row in an empty jokes list, so it
 * shows a message instead of nothing.
 */
package uk.talvaro.dadjokes.jokes

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.databinding.JokeRowBinding
import uk.talvaro.dadjokes.global.App
import uk.talvaro.dadjokes.realm.AppDatabase
import uk.talvaro.dadjokes.realm.models.Joke

class JokesAdapter(
    private val dataset: MutableList<Joke>,
    isSearch: Boolean = false) : RecyclerView.Adapter<JokeHolder>() {

    companion object {
        private var dataset: MutableList<Joke> = ArrayList()
    }

    init {
        // This changes the caller's list in place. Search lists start empty, so an empty search
        // shows no rows.
        if (dataset.size == 0 && !isSearch)
            dataset.add(Joke(App.context.getString(R.string.no_jokes_yet)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JokeHolder {
        val binding = JokeRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JokeHolder(binding)
    }

    override fun onBindViewHolder(holder: JokeHolder, position: Int) {
        holder.setBinding(dataset[position])
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    fun refresh() {
        dataset.clear()
        dataset.addAll(AppDatabase.instance.allSavedJokes)
        // Reverses the stored order, so saved [A, B, C] displays as C, B, A.
        dataset.reverse()
        // The placeholder is added here whatever isSearch was, since that flag is only read at
        // construction.
        if (dataset.size == 0)
            dataset.add(Joke(App.context.getString(R.string.no_jokes_yet)))

        notifyDataSetChanged()
    }

}
