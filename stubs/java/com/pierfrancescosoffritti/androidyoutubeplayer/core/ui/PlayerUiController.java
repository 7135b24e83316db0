// Stand-in for android-youtube-player's PlayerUiController (the served 11.x/12.x releases no longer
// have YouTubePlayerView.getPlayerUiController()): the stand-in view draws no controls, so these
// settings are accepted and kept only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

public interface PlayerUiController {

    PlayerUiController showUi(boolean show);

    PlayerUiController showVideoTitle(boolean show);

    PlayerUiController showMenuButton(boolean show);

    PlayerUiController showFullscreenButton(boolean show);

    PlayerUiController showYouTubeButton(boolean show);

    PlayerUiController showSeekBar(boolean show);

    PlayerUiController showBufferingProgress(boolean show);
}
