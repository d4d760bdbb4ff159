/*
 * Lets fragments ask their host to push fragments, replace the root, and toggle loading.
 */
package uk.talvaro.dadjokes

import android.app.Fragment

interface FragmentPusher {

    fun pushFragment(fragment: Fragment)

    fun setRootFragment(fragment: Fragment)

    fun showLoadingContainer()

    fun hideLoadingContainer()

}
