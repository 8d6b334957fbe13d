/*
 * Works like VPFragmentAdapter but can be rebuilt. clear empties both lists, title-based item ids
 * keep fragments tied to their titles, and POSITION_NONE makes the pager drop and re-create its
 * pages on each notify.
 */
package com.ralbetra.park.business.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class VPNotifyFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragments = ArrayList<Fragment>()
    private val mFragmentTitles = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitles[position]
    }

    /**
     * The id is the title's hash, so FragmentPagerAdapter reuses a fragment across rebuilds only
     * when its title is unchanged. Two pages with equal titles would get the same id.
     */
    override fun getItemId(position: Int): Long {
        return mFragmentTitles[position].hashCode().toLong()
    }

    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }


    /**
     * Both lists are cleared together so their indexes stay aligned for the next addFragment
     * calls.
     */
    fun clear() {
        mFragments.clear()
        mFragmentTitles.clear()
    }

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged remove all current pages
     * so they are rebuilt from the lists.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
