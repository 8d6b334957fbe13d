/*
 * Part of the youth Banner replacement (not served): a tap on a page.
 */
package com.youth.banner.listener;

public interface OnBannerListener<T> {
    void OnBannerClick(T data, int position);
}
