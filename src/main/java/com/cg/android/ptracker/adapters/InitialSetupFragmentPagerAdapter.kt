/*
 * Serves three setup steps as fragment pages titled SECTION 1 to SECTION 3. It keeps typed
 * references to whichever fragments the pager attaches, so other code can reach them. getItem only
 * makes new instances. instantiateItem goes through the superclass, which can hand back an
 * existing fragment, and records the result.
 */
package com.cg.android.ptracker.adapters

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cg.android.ptracker.fragments.InitialSetupFragment1
import com.cg.android.ptracker.fragments.InitialSetupFragment2
import com.cg.android.ptracker.fragments.InitialSetupFragment3

class InitialSetupFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * These are set only in instantiateItem and stay null until their page has been attached.
     */
    var initialSetupFragment1: InitialSetupFragment1? = null
        private set
    var initialSetupFragment2: InitialSetupFragment2? = null
        private set
    var initialSetupFragment3: InitialSetupFragment3? = null
        private set

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Called only when no fragment exists yet for the position; an out-of-range position
            // falls back to step one.
            0 -> InitialSetupFragment1.newInstance()
            1 -> InitialSetupFragment2.newInstance()
            2 -> InitialSetupFragment3.newInstance()
            else -> InitialSetupFragment1.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "SECTION 1"
            1 -> "SECTION 2"
            2 -> "SECTION 3"
            else -> null
        }
    }

    /**
     * Keeps references to the fragments the pager creates or restores.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        when (position) {
            // The casts hold because getItem builds these same types for the same positions;
            // positions above 2 are not recorded.
            0 -> initialSetupFragment1 = fragment as InitialSetupFragment1
            1 -> initialSetupFragment2 = fragment as InitialSetupFragment2
            2 -> initialSetupFragment3 = fragment as InitialSetupFragment3
        }
        return fragment
    }

    override fun getCount() = 3
}
