package uk.talvaro.dadjokes

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import uk.talvaro.dadjokes.jokes.JokesFragment

/**
 * The app's start here, where Robolectric is its host: `mvn -q test -Dtest=Start` launches
 * ChildActivity against the stand-in joke service and prints what the screen shows. The test
 * command doesn't run it.
 */
class Start : AppTest() {

    @Test
    fun start() {
        val activity = launch()
        val jokes = activity.fragmentManager.findFragmentByTag(JokesFragment::class.java.name)
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        println("On screen: " + activity.findViewById<TextView>(R.id.show_joke_text)?.text)
        println("Saved jokes: " + rows(jokes.view!!.findViewById<RecyclerView>(R.id.recycler_view_jokes)))
    }
}
