package com.ralbetra.park.business.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A VPFragmentAdapter filled from a list of pages at once; the pages have no titles (callers
 * label their tabs themselves).
 */
class MainFragmentAdapter(fm: FragmentManager, fragments: List<Fragment>) : VPFragmentAdapter(fm) {
    init {
        for (fragment in fragments) {
            addFragment(fragment, "")
        }
    }
}
