/*
 * Part of the RollViewPager replacement (not served): the pages of a RollPagerView. Subclasses give the page for a
 * position (a(container, position), getView) and the number of pages (a(), getRealCount); taps on a page go to the
 * pager's item click listener.
 */
package com.jude.rollviewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {
    private final RollPagerView pagerView;

    public LoopPagerAdapter(RollPagerView pagerView) {
        this.pagerView = pagerView;
    }

    /** getView */
    public abstract View a(ViewGroup container, int position);

    /** getRealCount */
    public abstract int a();

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = a(container, position);
        view.setOnClickListener(v -> pagerView.performItemClick(position));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        pagerView.onDataChanged();
    }
}
