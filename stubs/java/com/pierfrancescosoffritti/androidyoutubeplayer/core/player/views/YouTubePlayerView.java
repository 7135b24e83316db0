// Stand-in for android-youtube-player's YouTubePlayerView (the served 11.x/12.x releases lack
// getPlayerUiController(), which the app calls): a plain dark frame, no WebView and no network.
// initialize() makes the listeners' onReady run (on the main thread) with a player that accepts and
// logs the calls made on it; cueVideo reports the video id and the VIDEO_CUED state, pause the
// PAUSED state. It follows a Lifecycle it is added to: released on ON_DESTROY.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleEventObserver {

    private static final String TAG = "YouTubePlayerView";

    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private boolean released;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String videoId, float startSeconds) {
            // Nothing loads: listeners get the id and VIDEO_CUED at once, inside this call, not
            // later from the library's web player.
            Log.d(TAG, "cueVideo " + videoId + " at " + startSeconds + " s");
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onVideoId(this, videoId);
                listener.onStateChange(this, PlayerConstants.PlayerState.VIDEO_CUED);
            }
        }

        @Override
        public void pause() {
            Log.d(TAG, "pause");
            for (YouTubePlayerListener listener : new ArrayList<>(listeners))
                listener.onStateChange(this, PlayerConstants.PlayerState.PAUSED);
        }
    };

    /**
     * Settings are dropped and the controller is returned for chaining; the library's controller
     * shows or hides each control.
     */
    private final PlayerUiController playerUiController = new PlayerUiController() {
        @Override
        public PlayerUiController showUi(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showVideoTitle(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showMenuButton(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showFullscreenButton(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showYouTubeButton(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showSeekBar(boolean show) {
            return this;
        }

        @Override
        public PlayerUiController showBufferingProgress(boolean show) {
            return this;
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
    }

    /**
     * Ignored here; the library uses this flag to decide whether the view starts its player by
     * itself.
     */
    public void setEnableAutomaticInitialization(boolean enable) {
    }

    public PlayerUiController getPlayerUiController() {
        return playerUiController;
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    public void initialize(YouTubePlayerListener listener, boolean handleNetworkEvents) {
        listeners.add(listener);
        // handleNetworkEvents is ignored, and onReady follows one main-loop turn later with no
        // page loaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released)
                    return;
                for (YouTubePlayerListener l : new ArrayList<>(listeners))
                    l.onReady(player);
            }
        });
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY)
            release();
    }
}
