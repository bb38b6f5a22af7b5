// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
// A plain FrameLayout that holds the player; it draws no video and no playback controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    /** The stand-in draws no playback controls, so there is nothing to switch on or off. */
    public void setUseController(boolean useController) {
    }

    /** The stand-in draws no playback controls, so there is nothing to show. */
    public void showController() {
    }
}
