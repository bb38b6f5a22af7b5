// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the resource; returns its length in bytes, or -1 (C.LENGTH_UNSET) when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 (C.RESULT_END_OF_INPUT) at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
