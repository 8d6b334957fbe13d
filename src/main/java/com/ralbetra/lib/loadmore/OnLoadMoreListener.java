package com.ralbetra.lib.loadmore;

/**
 * Asked for the next page when a LoadMoreRecyclerView reaches its end.
 */
public interface OnLoadMoreListener {
    void loadMore();
}
