/*
 * Backs a ViewPager with two parallel lists filled by addFragment, so a fragment and its tab title
 * share an index. getItem, getCount and getPageTitle all read by that index.
 */
package com.ralbetra.park.business.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class VPFragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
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
     * Adding does not notify the pager, so pages added after it is attached appear only once the
     * caller calls notifyDataSetChanged.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }

}
