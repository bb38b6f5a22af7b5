// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Callbacks run on the main looper. The stand-in reports only state changes and errors. */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, int reason) {}

        /** @deprecated as in the library; use {@link #onTimelineChanged(Timeline, int)}. */
        @Deprecated
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

        default void onRepeatModeChanged(int repeatMode) {}

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        default void onPlayerError(ExoPlaybackException error) {}

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

        /** @deprecated as in the library. */
        @Deprecated
        default void onSeekProcessed() {}
    }

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void stop();

    void release();
}
