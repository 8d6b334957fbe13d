package com.ralbetra.lib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A RecyclerView whose adapter is wrapped in a HeaderAndFooterRecyclerViewAdapter with a load-more
 * footer last. Scrolling (not a layout pass) to the last row asks the OnLoadMoreListener for the next page, once, until
 * loadMoreComplete or setHasLoadMore is called; a tap on the footer asks again.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private final HeaderAndFooterRecyclerViewAdapter wrapper = new HeaderAndFooterRecyclerViewAdapter();
    private ILoadMoreView mLoadMoreView;
    private LoadMoreMode mode = LoadMoreMode.SCROLL;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean hasLoadMore = true;
    private boolean loading;
    private boolean loadedMore;
    private boolean noLoadMoreHideView;
    private boolean noLoadMoreHideViewFrist;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLoadMoreView = new DefaultLoadMoreView(context);
        mLoadMoreView.getFooterView().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLoadMoreView.getFooterView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerLoadMore();
            }
        });
        mLoadMoreView.showLoading();
        wrapper.addFooterView(mLoadMoreView.getFooterView());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (mode == LoadMoreMode.SCROLL && (dx != 0 || dy != 0) && isLastRowVisible()) {
                    triggerLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapper.setAdapter(adapter);
        if (getAdapter() != wrapper) {
            super.setAdapter(wrapper);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        wrapper.setLayoutManager(layout);
    }

    public void addHeaderView(View view) {
        wrapper.addHeaderView(view);
    }

    /**
     * Footers added here stand before the load-more footer, which stays last.
     */
    public void addFooterView(View view) {
        wrapper.removeFooterView(mLoadMoreView.getFooterView());
        wrapper.addFooterView(view);
        wrapper.addFooterView(mLoadMoreView.getFooterView());
    }

    public ILoadMoreView getmLoadMoreView() {
        return mLoadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Hide the footer when there is nothing more to load.
     */
    public void setNoLoadMoreHideView(boolean hide) {
        this.noLoadMoreHideView = hide;
    }

    /**
     * Hide the footer when the first page is already the whole list.
     */
    public void setNoLoadMoreHideViewFrist(boolean hide) {
        this.noLoadMoreHideViewFrist = hide;
    }

    /**
     * Whether another page can be asked for; ends the request under way.
     */
    public void setHasLoadMore(boolean hasLoadMore) {
        this.hasLoadMore = hasLoadMore;
        this.loading = false;
        View footer = mLoadMoreView.getFooterView();
        if (hasLoadMore) {
            footer.setVisibility(VISIBLE);
            if (mode == LoadMoreMode.SCROLL) {
                mLoadMoreView.showLoading();
            } else {
                mLoadMoreView.showClickToLoad();
            }
        } else {
            mLoadMoreView.showNoMore();
            boolean hide = noLoadMoreHideView || (noLoadMoreHideViewFrist && !loadedMore);
            footer.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    /**
     * The page asked for has come (or failed): another may be asked for.
     */
    public void loadMoreComplete() {
        this.loading = false;
    }

    /**
     * Asks the listener for the next page, unless one is under way or there is none.
     */
    public void triggerLoadMore() {
        if (!hasLoadMore || loading || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        loadedMore = true;
        mLoadMoreView.showLoading();
        onLoadMoreListener.loadMore();
    }

    private boolean isLastRowVisible() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return false;
        }
        int last;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            last = -1;
            for (int p : positions) {
                last = Math.max(last, p);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return false;
        }
        return last >= layoutManager.getItemCount() - 1;
    }
}
