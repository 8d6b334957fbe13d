/*
 * Part of the GSYVideoPlayer replacement (not served): the player's state (StandardGSYVideoPlayer.CURRENT_STATE_*).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onStateChanged(int state);
}
