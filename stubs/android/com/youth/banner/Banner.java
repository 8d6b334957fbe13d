/*
 * Replacement for the youth Banner library (2.x API, not served): a ViewPager2 of the adapter's pages with an
 * indicator at the bottom. Auto loop plays the pages in turn every three seconds while the banner is attached
 * (started by start(), off with isAutoLoop(false)).
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;

/**
 * Touching a page does not pause the loop in this stub, unlike the library's Banner, which stops
 * auto loop on touch down and starts it again when the finger lifts.
 */
public class Banner<T, BA extends BannerAdapter<T, ?>> extends FrameLayout {
    private static final long LOOP_TIME = 3000;
    private final ViewPager2 pager;
    private BA adapter;
    private RectangleIndicator indicator;
    private OnBannerListener<T> listener;
    private boolean autoLoop = true;
    private boolean playing;
    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            int count = adapter != null ? adapter.getItemCount() : 0;
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            if (playing) postDelayed(this, LOOP_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) indicator.setCurrent(position);
            }
        });
    }

    public Banner isAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
        if (!autoLoop) stop();
        return this;
    }

    public Banner setAdapter(BA adapter) {
        this.adapter = adapter;
        if (listener != null) adapter.setOnBannerListener(listener);
        pager.setAdapter(adapter);
        if (indicator != null) {
            indicator.setCount(adapter.getItemCount());
            indicator.setCurrent(0);
        }
        return this;
    }

    public BA getAdapter() {
        return adapter;
    }

    public ViewPager2 getViewPager2() {
        return pager;
    }

    public Banner setIndicator(RectangleIndicator indicator) {
        if (this.indicator != null) removeView(this.indicator);
        this.indicator = indicator;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        addView(indicator, lp);
        if (adapter != null) {
            indicator.setCount(adapter.getItemCount());
            indicator.setCurrent(pager.getCurrentItem());
        }
        return this;
    }

    public Banner setIndicatorSelectedColorRes(int colorRes) {
        if (indicator != null) indicator.setSelectedColor(getResources().getColor(colorRes));
        return this;
    }

    public Banner setIndicatorNormalColorRes(int colorRes) {
        if (indicator != null) indicator.setNormalColor(getResources().getColor(colorRes));
        return this;
    }

    public Banner setIndicatorWidth(int normalWidth, int selectedWidth) {
        if (indicator != null) indicator.setWidths(normalWidth, selectedWidth);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
        if (adapter != null) adapter.setOnBannerListener(listener);
        return this;
    }

    public Banner start() {
        stop();
        if (autoLoop) {
            playing = true;
            postDelayed(loop, LOOP_TIME);
        }
        return this;
    }

    public Banner stop() {
        playing = false;
        removeCallbacks(loop);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
