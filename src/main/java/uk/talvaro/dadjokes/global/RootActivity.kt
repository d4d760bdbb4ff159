/*
 * Hosts the navigation drawer, toolbar, banner ad and one fragment container, while subclasses
 * supply the layout and container ids. onCreate wires the drawer and ad, builds one instance each
 * of the jokes, search and settings fragments, and shows the jokes fragment first. Drawer
 * selections swap between those same instances. Child fragments call back through the
 * FragmentPusher methods to replace the root, stack detail fragments and toggle the loading
 * overlay. The subclass hook runs last, after every field here is set.
 */
package uk.talvaro.dadjokes.global

import android.app.Fragment
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView

import uk.talvaro.dadjokes.FragmentPusher
import uk.talvaro.dadjokes.R
import uk.talvaro.dadjokes.SettingsFragment
import uk.talvaro.dadjokes.jokes.JokesFragment
import uk.talvaro.dadjokes.search.SearchFragment

abstract class RootActivity : AppCompatActivity(),
    FragmentPusher,
    NavigationView.OnNavigationItemSelectedListener {

    private lateinit var navigationView: NavigationView
    private lateinit var adView: AdView
    private lateinit var jokesFragment: JokesFragment
    private lateinit var searchFragment: SearchFragment
    private lateinit var settingsFragment: SettingsFragment
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var actionToggle: ActionBarDrawerToggle

    protected lateinit var toolbar: Toolbar

    abstract fun onCreateWrappedView()

    protected abstract fun getLayoutId(): Int

    protected abstract fun getFragmentContainerId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())
        navigationView = findViewById(R.id.navigation_view)
        adView = findViewById(R.id.adView)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.app_name)

        // Must follow the toolbar assignment, since the drawer toggle is built from that toolbar.
        initialiseNavigationView()

        // These are created once per activity and reused on every drawer selection, so each
        // fragment object keeps its fields across switches.
        jokesFragment = JokesFragment()
        searchFragment = SearchFragment()
        settingsFragment = SettingsFragment()

        setRootFragment(jokesFragment)

        onCreateWrappedView()
    }

    private fun initialiseNavigationView() {
        navigationView.setNavigationItemSelectedListener(this)

        drawerLayout = findViewById(R.id.drawer)
        actionToggle =
            ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        actionToggle.isDrawerIndicatorEnabled = true
        // syncState after registering sets the drawer icon to match the drawer's current open or
        // closed state.
        drawerLayout.addDrawerListener(actionToggle)
        actionToggle.syncState()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        pushLoadingFragment()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.jokes -> setRootFragment(jokesFragment)
            R.id.search -> setRootFragment(searchFragment)
            R.id.settings -> setRootFragment(settingsFragment)
        }

        drawerLayout.closeDrawer(navigationView)

        // Returns true for every item, including ids not matched above, and the drawer closes
        // either way.
        return true
    }

    override fun setRootFragment(fragment: Fragment) {
        fragmentManager
            .beginTransaction()
            .replace(getFragmentContainerId(), fragment, fragment.javaClass.name)
            .commit()
    }

    /**
     * Adds on top of the current fragment rather than replacing it, and records a back-stack entry
     * named after the class, so Back pops just this fragment. It targets R.id.fragment_container
     * directly, not getFragmentContainerId. An IllegalStateException from the commit is caught,
     * and the push is then dropped.
     */
    override fun pushFragment(fragment: Fragment) {
        try {
            fragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // do nothing
        }

    }

    override fun showLoadingContainer() {
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.VISIBLE
    }

    override fun hideLoadingContainer() {
        findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
    }

    private fun pushLoadingFragment() {
        try {
            fragmentManager
                .beginTransaction()
                .replace(R.id.loading_container, LoadingFragment())
                .commitAllowingStateLoss()
            // The commit runs later, but the container is hidden straight away, so the
            // LoadingFragment stays invisible until showLoadingContainer is called.
            findViewById<FrameLayout>(R.id.loading_container).visibility = View.GONE
        } catch (e: IllegalStateException) {
            //do nothing
        }

    }
}
