// Stand-in for ExoPlayerHelper: the local video player, so this keeps the URLs it was given, its
// window and position, and whether it plays or was released, and reports the changes to its
// listener as the activity lifecycle drives it. Time does not pass: the position moves only by
// seekTo. A host reads it with getVideoUrl(), isPlaying() and isReleased().
package net.alexandroid.utils.exoplayerhelper;

import android.content.Context;
import android.os.Bundle;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.Arrays;
import java.util.List;

public class ExoPlayerHelper {

    /** The caller id passed to the listener's state callbacks. */
    private static final int CALLER = 0;

    private final List<String> videoUrls;
    private final ExoPlayerListener listener;
    private final boolean autoPlay;
    private int windowIndex;
    private long position;
    private boolean playing;
    private boolean released;

    private ExoPlayerHelper(Builder builder) {
        this.videoUrls = builder.videoUrls;
        this.listener = builder.listener;
        this.autoPlay = builder.autoPlay;
    }

    private void prepare() {
        if (listener != null) {
            listener.createExoPlayerCalled(false);
        }
        if (autoPlay) {
            startPlaying();
        }
    }

    private void startPlaying() {
        if (playing || released) {
            return;
        }
        playing = true;
        if (listener != null) {
            listener.onPlayerPlaying(CALLER);
        }
    }

    private void stopPlaying() {
        if (!playing) {
            return;
        }
        playing = false;
        if (listener != null) {
            listener.onPlayerPaused(CALLER);
        }
    }

    public void onActivityStart() {
        if (autoPlay) {
            startPlaying();
        }
    }

    public void onActivityResume() {
        if (autoPlay) {
            startPlaying();
        }
    }

    public void onActivityPause() {
        stopPlaying();
    }

    public void onActivityStop() {
        stopPlaying();
    }

    public void onActivityDestroy() {
        releasePlayer();
    }

    /** Releases the player: it stops without reporting a pause and will not play again. */
    public void releasePlayer() {
        if (released) {
            return;
        }
        released = true;
        playing = false;
        if (listener != null) {
            listener.releaseExoPlayerCalled();
        }
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Moves to the given window (kept within the URL list) and position (not below 0). */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = Math.max(0, Math.min(windowIndex, videoUrls.size() - 1));
        this.position = Math.max(0, positionMs);
    }

    // Host-side readers.

    /** The first URL the player was given, or null if none. */
    public String getVideoUrl() {
        return videoUrls.isEmpty() ? null : videoUrls.get(0);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReleased() {
        return released;
    }

    public static class Builder {

        private final SimpleExoPlayerView view;
        private List<String> videoUrls = Arrays.asList();
        private ExoPlayerListener listener;
        private boolean autoPlay;

        public Builder(Context context, SimpleExoPlayerView view) {
            this.view = view;
        }

        public Builder setVideoUrls(String... urls) {
            this.videoUrls = urls == null ? Arrays.asList() : Arrays.asList(urls.clone());
            return this;
        }

        public Builder setExoPlayerEventsListener(ExoPlayerListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAutoPlayOn(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        // The helper's own on-screen controls are not drawn by this stand-in, so these options
        // are accepted and have no effect.

        public Builder addMuteButton(boolean isMuted, boolean isMuteBtnVisible) {
            return this;
        }

        public Builder setUiControllersVisibility(boolean visible) {
            return this;
        }

        public Builder addSavedInstanceState(Bundle savedInstanceState) {
            return this;
        }

        public Builder addProgressBarWithColor(int color) {
            return this;
        }

        public Builder setFullScreenBtnVisible() {
            return this;
        }

        public Builder setMuteBtnVisible() {
            return this;
        }

        /** Makes the player, attaches it to the view, reports its creation and, with autoplay on, starts it. */
        public ExoPlayerHelper createAndPrepare() {
            ExoPlayerHelper helper = new ExoPlayerHelper(this);
            if (view != null) {
                view.setPlayer(helper);
            }
            helper.prepare();
            return helper;
        }
    }
}
