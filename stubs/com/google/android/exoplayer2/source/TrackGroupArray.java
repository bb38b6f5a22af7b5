// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
// Only a parameter type of Player.EventListener here; the stand-in reports no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    private TrackGroupArray() {}
}
