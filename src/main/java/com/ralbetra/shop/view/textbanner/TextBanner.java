package com.ralbetra.shop.view.textbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * A line of text that scrolls up to the next item of its adapter every few seconds, looping.
 * Auto play runs only while there is more than one item.
 */
public class TextBanner extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private SimpleTextBannerAdapter adapter;

    public TextBanner(Context context) {
        this(context, null);
    }

    public TextBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public SimpleTextBannerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the items and starts again at the first one; auto play stops until asked again.
     */
    public void setAdapter(SimpleTextBannerAdapter adapter) {
        stopFlipping();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(this, i));
            }
        }
    }

    public void startAutoPlay() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public void stopAutoPlay() {
        stopFlipping();
    }

    public void startAutoScroll() {
        startAutoPlay();
    }

    public void stopAutoScroll() {
        stopAutoPlay();
    }

    /**
     * Position of the item on show, counted from the first item of the adapter.
     */
    public int getmCurrentPosition() {
        return getDisplayedChild();
    }
}
