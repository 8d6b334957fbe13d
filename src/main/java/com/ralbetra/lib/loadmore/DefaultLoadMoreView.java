/*
 * Supplies the default load-more footer for a list: a progress bar, a message and two line views
 * inflated from a layout into this RelativeLayout. Each ILoadMoreView state hides the progress bar
 * and makes both lines invisible, then sets its own message, so only the text tells the states
 * apart. getFooterView returns the view itself, so callers can add it directly as a list footer.
 */
package com.ralbetra.lib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbetra.lib.R;

public class DefaultLoadMoreView extends RelativeLayout implements ILoadMoreView {
    private ProgressBar progressBar;
    protected TextView loadingMessage;
    protected LinearLayout lineRight;
    protected LinearLayout lineLeft;

    public DefaultLoadMoreView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors call this, so the child fields are set before any show method runs;
     * the casts require these ids to have those widget types in the layout.
     */
    private void initView(Context context) {
        inflate(context, R.layout.framework_loadmore_view_default, this);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingMessage = (TextView) findViewById(R.id.tv_loading_msg);
        lineRight = (LinearLayout) findViewById(R.id.ll_line_right);
        lineLeft = (LinearLayout) findViewById(R.id.ll_line_left);
    }

    @Override
    public void showClickToLoad() {
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText(R.string.loading_view_click_loading_more);
        // INVISIBLE, not GONE, so the lines keep their space and the message does not shift
        // between states.
        lineLeft.setVisibility(View.INVISIBLE);
        lineRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoMore() {
        // Only this state checks for a missing progress bar; when it is null, nothing changes at
        // all, including the text.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            lineLeft.setVisibility(View.INVISIBLE);
            lineRight.setVisibility(View.INVISIBLE);
            loadingMessage.setText(R.string.loading_view_no_more);
        }
    }

    @Override
    public void showLoading() {
        // The progress bar is hidden here too, so loading is shown by its message alone.
        progressBar.setVisibility(View.GONE);
        lineLeft.setVisibility(View.INVISIBLE);
        lineRight.setVisibility(View.INVISIBLE);
        loadingMessage.setText(R.string.loading_view_loading);
    }

    @Override
    public void showNetError() {
        lineLeft.setVisibility(View.INVISIBLE);
        lineRight.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText(R.string.loading_view_net_error);
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
