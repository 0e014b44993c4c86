// Stand-in for ExoPlayer's SimpleExoPlayerView: the view a video plays in. It keeps whether the
// stock controller is used and the player last made for it, so a host can read that player from
// the view.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.alexandroid.utils.exoplayerhelper.ExoPlayerHelper;

public class SimpleExoPlayerView extends FrameLayout {

    private boolean useController = true;
    private ExoPlayerHelper player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public boolean getUseController() {
        return useController;
    }

    /** The ExoPlayerHelper last created for this view, or null if none yet. */
    public ExoPlayerHelper getPlayer() {
        return player;
    }

    /** Called by ExoPlayerHelper.Builder.createAndPrepare(). */
    public void setPlayer(ExoPlayerHelper player) {
        this.player = player;
    }
}
