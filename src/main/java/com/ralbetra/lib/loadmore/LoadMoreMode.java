/*
 * Ways load-more is triggered; fromIndex maps 1 to SCROLL and any other index to CLICK.
 */
package com.ralbetra.lib.loadmore;

public enum LoadMoreMode {
    CLICK,
    SCROLL;

    static LoadMoreMode fromIndex(int index) {
        switch (index) {
            case 1:
                return SCROLL;
            default:
                return CLICK;
        }
    }
}
