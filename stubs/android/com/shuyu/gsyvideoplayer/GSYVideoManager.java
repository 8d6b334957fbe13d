/*
 * Part of the GSYVideoPlayer replacement (not served): the settings shared by every player (mute).
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager instance;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        StandardGSYVideoPlayer.applyMuteToAll(needMute);
    }

    public boolean isNeedMute() {
        return needMute;
    }
}
