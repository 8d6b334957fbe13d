/*
 * Part of the GSYVideoPlayer replacement (not served): playback progress (percent, buffered percent, position and
 * duration in milliseconds).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
