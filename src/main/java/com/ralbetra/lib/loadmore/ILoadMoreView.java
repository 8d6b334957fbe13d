/*
 * States a load-more footer can show, plus the view to attach as the footer.
 */
package com.ralbetra.lib.loadmore;

import android.view.View;

public interface ILoadMoreView {
    void showClickToLoad();  //待点击加载

    void showNoMore();  //全部加载完毕

    void showLoading(); //正在加载

    void showNetError(); //网络错误

    View getFooterView();
}
