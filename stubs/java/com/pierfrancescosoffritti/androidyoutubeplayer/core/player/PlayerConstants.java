// Stand-in for android-youtube-player's PlayerConstants (the served 11.x/12.x releases lack the API
// the app calls): the enums YouTubePlayerListener's callbacks carry.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {

    public enum PlayerState { UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED }

    public enum PlaybackQuality { UNKNOWN, DEFAULT }

    public enum PlaybackRate { UNKNOWN, RATE_1 }

    public enum PlayerError { UNKNOWN, VIDEO_NOT_FOUND }
}
