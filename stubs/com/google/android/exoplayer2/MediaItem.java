// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public static final class PlaybackProperties {
        public final Uri uri;

        private PlaybackProperties(Uri uri) {
            this.uri = uri;
        }
    }

    public final PlaybackProperties playbackProperties;

    private MediaItem(Uri uri) {
        this.playbackProperties = new PlaybackProperties(uri);
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
