// Stand-in for ExoPlayerHelper's ExoPlayerListener: the events the local player reports to the
// screen that plays it.
package net.alexandroid.utils.exoplayerhelper;

public interface ExoPlayerListener {

    void onLoadingStatusChanged(boolean isLoading, long totalBufferedDuration, int exoPlayerCaller);

    void onPlayerPlaying(int exoPlayerCaller);

    void onPlayerPaused(int exoPlayerCaller);

    void onPlayerBuffering(int exoPlayerCaller);

    void onPlayerStateEnded(int exoPlayerCaller);

    void onPlayerStateIdle(int exoPlayerCaller);

    void onPlayerError(String error);

    void createExoPlayerCalled(boolean alreadyInitialized);

    void releaseExoPlayerCalled();

    void onVideoResumeDataLoaded(int resumeWindow, long resumePosition, boolean isPlayingAds);

    void onTracksChanged(int qualityLevelPosition, int captionLevelPosition, boolean isSubtitles);

    void onMuteStateChanged(boolean isMuted);

    void onVideoTapped();

    boolean onPlayBtnTap();

    boolean onPauseBtnTap();

    void onFullScreenBtnTap();
}
