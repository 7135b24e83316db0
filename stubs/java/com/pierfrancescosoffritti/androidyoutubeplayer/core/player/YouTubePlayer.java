// Stand-in for android-youtube-player's YouTubePlayer (the served 11.x/12.x releases lack the API
// the app calls): the calls the app makes on a ready player.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {

    void cueVideo(String videoId, float startSeconds);

    void pause();
}
