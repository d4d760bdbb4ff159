/*
 * Base for fragments that bind their host activity as a FragmentPusher on attach and let
 * subclasses fill in the view inflated from their layout id.
 */
package uk.talvaro.dadjokes.global

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import uk.talvaro.dadjokes.FragmentPusher

abstract class RootFragment : Fragment() {
    protected lateinit var listener: FragmentPusher

    protected abstract fun onCreateWrappedView(rootView: View)

    protected abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)

        context.setListener()
    }

    /**
     * Platform fragments can also deliver attach through this Activity overload. Both paths assign
     * the same host, so running both is harmless.
     */
    @Suppress("DEPRECATION")
    override fun onAttach(context: Activity) {
        super.onAttach(context)

        context.setListener()
    }

    private fun Context.setListener() {
        listener = if (this is FragmentPusher) this
        else throw IllegalStateException("Activity must be instance of FragmentPusher!")
    }

    @Deprecated("")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        val view: View = inflater.inflate(getLayoutId(), container, false)
        onCreateWrappedView(view)
        return view
    }

    /**
     * True only while attached to an activity with a created view, as a guard for callbacks that
     * arrive late.
     */
    protected fun fragmentStateAllowsContinue(): Boolean {
        return activity != null && view != null
    }
}
