/*
 * Fragment that shows a loading layout by default; setLayoutId swaps in another layout, and the
 * wrapped view gets no setup.
 */
package uk.talvaro.dadjokes.global

import android.view.View
import uk.talvaro.dadjokes.R

class LoadingFragment : RootFragment() {
    private var layoutId: Int = R.layout.fragment_loading

    override fun getLayoutId(): Int = layoutId

    fun setLayoutId(layoutId:Int){
        this.layoutId = layoutId
    }

    override fun onCreateWrappedView(rootView: View) {
        // Do nothing
    }
}
