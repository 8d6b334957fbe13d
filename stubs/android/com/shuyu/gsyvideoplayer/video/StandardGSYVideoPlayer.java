/*
 * Replacement for GSYVideoPlayer's standard player (not served): the platform's VideoView under a small control
 * bar (title, back, play/pause, fullscreen), reporting its state (CURRENT_STATE_*, 6 on completion) and progress to
 * the listeners. Fullscreen is not offered: the button is there for callers to hide or show.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final long PROGRESS_INTERVAL = 500;
    private static final List<WeakReference<StandardGSYVideoPlayer>> players = new ArrayList<>();

    private final VideoView videoView;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final LinearLayout controls;
    private GSYVideoProgressListener progressListener;
    private GSYStateUiListener stateUiListener;
    private MediaPlayer mediaPlayer;
    private String url;
    private int state = CURRENT_STATE_NORMAL;
    private int pausedPosition;
    private boolean showFullAnimation;
    private int dismissControlTime = 2500;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (state != CURRENT_STATE_PLAYING) return;
            int duration = Math.max(videoView.getDuration(), 0);
            int position = Math.max(videoView.getCurrentPosition(), 0);
            if (progressListener != null) {
                progressListener.onProgress(duration > 0 ? position * 100 / duration : 0, videoView.getBufferPercentage(),
                        position, duration);
            }
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (state == CURRENT_STATE_PLAYING) controls.setVisibility(View.GONE);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        controls.setBackgroundColor(0x66000000);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        controls.addView(backButton);
        controls.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        controls.addView(startButton);
        controls.addView(fullscreenButton);
        addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        startButton.setOnClickListener(v -> {
            if (state == CURRENT_STATE_PLAYING) onVideoPause();
            else if (state == CURRENT_STATE_PAUSE) onVideoResume();
            else startPlayLogic();
        });
        videoView.setOnClickListener(v -> showControls());
        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            applyMute(GSYVideoManager.instance().isNeedMute());
        });
        videoView.setOnCompletionListener(mp -> setState(CURRENT_STATE_AUTO_COMPLETE));
        videoView.setOnErrorListener((mp, what, extra) -> {
            setState(CURRENT_STATE_ERROR);
            return true;
        });
        synchronized (players) {
            players.add(new WeakReference<>(this));
        }
    }

    /** applies the shared mute setting to every live player */
    public static void applyMuteToAll(boolean mute) {
        synchronized (players) {
            for (Iterator<WeakReference<StandardGSYVideoPlayer>> it = players.iterator(); it.hasNext(); ) {
                StandardGSYVideoPlayer player = it.next().get();
                if (player == null) it.remove();
                else player.applyMute(mute);
            }
        }
    }

    private void applyMute(boolean mute) {
        if (mediaPlayer == null) return;
        try {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // the player was released
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleTextView.setText(title);
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        this.stateUiListener = listener;
    }

    public void startPlayLogic() {
        if (url == null || url.isEmpty()) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        setState(CURRENT_STATE_PREPAREING);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        setState(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (state != CURRENT_STATE_PLAYING) return;
        pausedPosition = videoView.getCurrentPosition();
        videoView.pause();
        setState(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        if (state != CURRENT_STATE_PAUSE) return;
        if (seek && pausedPosition > 0) videoView.seekTo(pausedPosition);
        videoView.start();
        setState(CURRENT_STATE_PLAYING);
    }

    public void release() {
        videoView.stopPlayback();
        mediaPlayer = null;
        setState(CURRENT_STATE_NORMAL);
    }

    private void setState(int newState) {
        state = newState;
        startButton.setImageResource(newState == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(progress);
        if (newState == CURRENT_STATE_PLAYING) {
            post(progress);
        }
        showControls();
        if (stateUiListener != null) stateUiListener.onStateChanged(newState);
    }

    private void showControls() {
        controls.setVisibility(View.VISIBLE);
        removeCallbacks(hideControls);
        if (state == CURRENT_STATE_PLAYING && dismissControlTime > 0) postDelayed(hideControls, dismissControlTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progress);
        removeCallbacks(hideControls);
        super.onDetachedFromWindow();
    }
}
