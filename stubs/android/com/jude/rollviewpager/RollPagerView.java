/*
 * Replacement for the RollViewPager library (not served): a ViewPager that plays its pages in turn every
 * play-delay milliseconds (wrapping to the first), with a hint view of dots at the bottom and a listener for taps
 * on a page. b() resumes playing, a() pauses, the names its callers use.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

public class RollPagerView extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager pager;
    private ColorPointHintView hintView;
    private OnItemClickListener itemClickListener;
    private long delay = 3000;
    private boolean paused;
    private final Runnable play = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            int count = adapter != null ? adapter.getCount() : 0;
            // With 3 pages, page 2 goes to (2 + 1) % 3 = 0 as an animated jump back over every
            // page. The library's loop adapter instead keeps sliding forward past the last page.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) hintView.setCurrent(position);
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        onDataChanged();
    }

    public void setPlayDelay(int delay) {
        this.delay = delay;
        schedule();
    }

    /** the duration of the slide from one page to the next */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the pager keeps its own duration
        }
    }

    public void setHintView(ColorPointHintView hintView) {
        if (this.hintView != null) removeView(this.hintView);
        this.hintView = hintView;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        addView(hintView, lp);
        onDataChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** called by the adapter when a page is tapped */
    public void performItemClick(int position) {
        if (itemClickListener != null) itemClickListener.onItemClick(position);
    }

    /** called by the adapter when its pages change */
    public void onDataChanged() {
        PagerAdapter adapter = pager.getAdapter();
        if (hintView != null) hintView.initView(adapter != null ? adapter.getCount() : 0);
        schedule();
    }

    /** resume */
    public void b() {
        paused = false;
        schedule();
    }

    /** pause */
    public void a() {
        paused = true;
        removeCallbacks(play);
    }

    public boolean isPlaying() {
        return !paused && delay > 0;
    }

    private void schedule() {
        removeCallbacks(play);
        PagerAdapter adapter = pager.getAdapter();
        if (!paused && delay > 0 && adapter != null && adapter.getCount() > 1 && isAttachedToWindow()) {
            postDelayed(play, delay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(play);
        super.onDetachedFromWindow();
    }
}
