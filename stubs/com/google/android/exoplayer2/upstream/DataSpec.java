// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
