// Stand-in for ExoPlayer 2 (not served on Maven Central; a video renderer is not rebuilt).
// It does the fetching, not the decoding: prepare() downloads the media on a background thread,
// reads the video size ('tkhd') and duration ('mvhd') from the MP4, and then "plays" for that
// duration on the main looper. All listener callbacks run on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private static final int FALLBACK_WIDTH = 16, FALLBACK_HEIGHT = 9;
    private static final long FALLBACK_DURATION_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = this::onEndOfMedia;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    /** Bumped by prepare, stop and release, so that the result of an older fetch is dropped. */
    private int preparation;
    private long durationMs = FALLBACK_DURATION_MS;
    private long positionMs;
    /** Uptime at which the current stretch of playing began; -1 while not playing. */
    private long playingSinceMs = -1;

    /**
     * Ignores the context, which ExoPlayer's SimpleExoPlayer uses to build its renderers; nothing
     * here decodes or renders.
     */
    SimpleExoPlayer(Context context) {
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Starts fetching the source's media; resetState has nothing to reset in the stand-in. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        pausePlaying();
        int token = ++preparation;
        if (resetPosition) {
            positionMs = 0;
        }
        setState(STATE_BUFFERING);
        Thread fetcher = new Thread(() -> fetch(mediaSource, token), "ExoPlayer:Fetch");
        fetcher.setDaemon(true);
        fetcher.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        pausePlaying();
        this.playWhenReady = playWhenReady;
        notifyState();
        updatePlaying();
    }

    /** Moves the position; seeking back from the end makes an ended player ready again. */
    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        pausePlaying();
        this.positionMs = Math.max(0, positionMs);
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            this.positionMs = Math.min(this.positionMs, durationMs);
            setState(this.positionMs < durationMs ? STATE_READY : STATE_ENDED);
        }
        updatePlaying();
    }

    /** Stops playing and fetching; the player stays idle until it is prepared again. */
    @Override
    public void stop() {
        if (released) {
            return;
        }
        pausePlaying();
        preparation++;
        setState(STATE_IDLE);
    }

    /** Stops everything, drops the listeners and any callbacks not yet delivered. */
    @Override
    public void release() {
        released = true;
        pausePlaying();
        preparation++;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void fetch(MediaSource mediaSource, int token) {
        try {
            // Casts the source to ProgressiveMediaSource, so only progressive sources are read
            // here, while ExoPlayer's player accepts any MediaSource and loads it through the
            // source itself.
            byte[] media = read(((ProgressiveMediaSource) mediaSource).createDataSource(),
                    new DataSpec(mediaSource.getMediaItem().playbackProperties.uri));
            long[] info = parseMp4(media);
            handler.post(() -> onMediaFetched(token, (int) info[0], (int) info[1], info[2]));
        } catch (IOException e) {
            handler.post(() -> onFetchFailed(token, e));
        }
    }

    private static byte[] read(DataSource dataSource, DataSpec dataSpec) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        return out.toByteArray();
    }

    private void onMediaFetched(int token, int width, int height, long durationMs) {
        if (released || token != preparation) {
            return;
        }
        this.durationMs = durationMs;
        positionMs = Math.min(positionMs, durationMs);
        setState(STATE_READY);
        handler.post(() -> {
            for (VideoListener listener : videoListeners) {
                // The size comes from the MP4's tkhd box, and the pixel ratio is always 1.
                // ExoPlayer instead reports the size and ratio its video renderer finds in the
                // stream.
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        updatePlaying();
    }

    private void onFetchFailed(int token, IOException cause) {
        if (released || token != preparation) {
            return;
        }
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
        setState(STATE_IDLE);
    }

    private void onEndOfMedia() {
        playingSinceMs = -1;
        positionMs = durationMs;
        setState(STATE_ENDED);
    }

    private void updatePlaying() {
        if (!released && playWhenReady && playbackState == STATE_READY && playingSinceMs < 0) {
            playingSinceMs = SystemClock.uptimeMillis();
            handler.postDelayed(endOfMedia, durationMs - positionMs);
        }
    }

    private void pausePlaying() {
        if (playingSinceMs >= 0) {
            positionMs = Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs);
            playingSinceMs = -1;
            handler.removeCallbacks(endOfMedia);
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        boolean playWhenReady = this.playWhenReady;
        int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    /** Returns {width, height, durationMs}: 16x9 and 1 s where the boxes are missing. */
    static long[] parseMp4(byte[] data) {
        long[] info = new long[3];
        scanBoxes(data, 0, data.length, info);
        if (info[0] <= 0 || info[1] <= 0) {
            info[0] = FALLBACK_WIDTH;
            info[1] = FALLBACK_HEIGHT;
        }
        if (info[2] <= 0) {
            info[2] = FALLBACK_DURATION_MS;
        }
        return info;
    }

    private static void scanBoxes(byte[] d, int pos, int end, long[] info) {
        while (pos + 8 <= end) {
            long size = u32(d, pos);
            String type = new String(d, pos + 4, 4, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                if (pos + 16 > end) {
                    return;
                }
                size = u32(d, pos + 8) << 32 | u32(d, pos + 12);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || size > end - pos) {
                return;
            }
            int body = pos + header;
            int boxEnd = (int) (pos + size);
            if (type.equals("moov") || type.equals("trak")) {
                scanBoxes(d, body, boxEnd, info);
            } else if (type.equals("mvhd") && body < boxEnd) {
                // version, flags, creation and modification times (32 or 64 bit), timescale, duration
                boolean v1 = d[body] == 1;
                int p = body + 4 + (v1 ? 16 : 8);
                if (p + (v1 ? 12 : 8) <= boxEnd) {
                    long timescale = u32(d, p);
                    long duration = v1 ? u32(d, p + 4) << 32 | u32(d, p + 8) : u32(d, p + 4);
                    if (timescale > 0 && duration > 0 && duration != 0xFFFFFFFFL) {
                        info[2] = duration * 1000 / timescale;
                    }
                }
            } else if (type.equals("tkhd") && info[0] == 0 && boxEnd - 8 >= body) {
                // The last 8 bytes are width and height in 16.16 fixed point; audio tracks hold 0.
                info[0] = u32(d, boxEnd - 8) >> 16;
                info[1] = u32(d, boxEnd - 4) >> 16;
                if (info[0] == 0 || info[1] == 0) {
                    info[0] = 0;
                    info[1] = 0;
                }
            }
            pos = boxEnd;
        }
    }

    private static long u32(byte[] d, int p) {
        return (d[p] & 0xFFL) << 24 | (d[p + 1] & 0xFFL) << 16 | (d[p + 2] & 0xFFL) << 8 | (d[p + 3] & 0xFFL);
    }
}
