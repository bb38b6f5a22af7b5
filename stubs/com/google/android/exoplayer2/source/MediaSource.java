// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;

public interface MediaSource {
    MediaItem getMediaItem();
}
