/*
 * Part of the small working replacement for the RongCloud RTC SDK (not served): the video profile and bit
 * rates a call asks for.
 */
package cn.rongcloud.rtc;

public class RongRTCConfig {
    /**
     * Only two profiles exist here; the RongCloud SDK's enum offers more sizes and frame rates.
     */
    public enum RongRTCVideoProfile {
        RONGRTC_VIDEO_PROFILE_480P_15f, RONGRTC_VIDEO_PROFILE_720P_30f
    }

    private final RongRTCVideoProfile videoProfile;
    private final int minRate;
    private final int maxRate;

    private RongRTCConfig(Builder builder) {
        videoProfile = builder.videoProfile;
        minRate = builder.minRate;
        maxRate = builder.maxRate;
    }

    public RongRTCVideoProfile getVideoProfile() {
        return videoProfile;
    }

    public int getMinRate() {
        return minRate;
    }

    public int getMaxRate() {
        return maxRate;
    }

    public static class Builder {
        private RongRTCVideoProfile videoProfile = RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_480P_15f;
        private int minRate;
        private int maxRate;

        public Builder setVideoProfile(RongRTCVideoProfile profile) {
            videoProfile = profile;
            return this;
        }

        public Builder setMinRate(int rate) {
            minRate = rate;
            return this;
        }

        public Builder setMaxRate(int rate) {
            maxRate = rate;
            return this;
        }

        public RongRTCConfig build() {
            return new RongRTCConfig(this);
        }
    }
}
