// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
// Only a parameter type of Player.EventListener here; the stand-in selects no tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {}
}
