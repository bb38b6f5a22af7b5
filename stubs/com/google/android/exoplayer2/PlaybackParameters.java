// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
// Only a parameter type of Player.EventListener here; the stand-in never changes playback speed.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {}
}
