/*
 * Shadows ImageReader under Robolectric so that a test can push frames through the app's readers.
 * setOnImageAvailableListener adds the reader to a static list shared by all readers, and close
 * removes it. film queues a new Frame on each listening YUV_420_888 reader and posts the listener
 * call to that reader's handler; the app's listener then pulls the frame with acquireLatestImage.
 * reset empties the list between tests.
 */
package app.lanrovel;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import camera.Camera;

/**
 * The device's camera pipeline, as far as the app's image readers go: while the app listens on a
 * YUV image reader, the camera stand-in's frames arrive through it as a camera's would
 * (onImageAvailable, then acquireLatestImage).
 */
@Implements(ImageReader.class)
public class CameraLink extends ShadowImageReader {
    /**
     * Readers that have a listener and are not closed; every access locks the list itself.
     */
    private static final List<CameraLink> LISTENING = new ArrayList<>();

    @RealObject
    private ImageReader reader;
    private ImageReader.OnImageAvailableListener listener;
    private Handler handler;
    /**
     * Locked on itself: film adds from the test thread while acquireLatestImage may run on the
     * reader's handler thread.
     */
    private final Deque<Image> frames = new ArrayDeque<>();

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        this.listener = listener;
        // A null handler means the calling thread's looper.
        this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        synchronized (LISTENING) {
            LISTENING.add(this);
        }
    }

    @Implementation
    protected Image acquireLatestImage() {
        synchronized (frames) {
            // Returns the newest frame and drops the rest, or null if empty: two film calls before
            // the handler runs queue f1 and f2, the first listener call gets f2, and the second
            // gets null.
            Image latest = frames.pollLast();
            frames.clear();
            return latest;
        }
    }

    @Implementation
    @Override
    protected void close() {
        synchronized (LISTENING) {
            LISTENING.remove(this);
        }
    }

    /** Films one frame into every reader that the app listens on; false if none listens. */
    static boolean film(Camera camera) {
        List<CameraLink> readers;
        synchronized (LISTENING) {
            // Copied so that readers can register or close while the loop runs, without the lock
            // being held.
            readers = new ArrayList<>(LISTENING);
        }
        for (CameraLink link : readers) {
            // Other formats are skipped, yet they still count toward the return value, which is
            // true whenever any reader listens.
            if (link.reader.getImageFormat() != ImageFormat.YUV_420_888) {
                continue;
            }
            synchronized (link.frames) {
                link.frames.add(new Frame(camera));
            }
            // Posted rather than called, so the listener runs on the app's own handler thread.
            link.handler.post(() -> link.listener.onImageAvailable(link.reader));
        }
        return !readers.isEmpty();
    }

    static void reset() {
        synchronized (LISTENING) {
            LISTENING.clear();
        }
    }

    /** One YUV_420_888 frame: a full-size Y plane, quarter-size U and V planes. */
    public static final class Frame extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        Frame(Camera camera) {
            // U and V each come from a separate chromaPlane call.
            this(camera.width, camera.height, camera.yPlane(), camera.chromaPlane(), camera.chromaPlane());
        }

        public Frame(int width, int height, byte[] y, byte[] u, byte[] v) {
            this.width = width;
            this.height = height;
            // Tightly packed planes with pixel stride 1: for a 64-wide frame, Y rows step 64 bytes
            // and U and V rows step 32.
            planes = new Plane[]{new YuvPlane(y, width), new YuvPlane(u, width / 2), new YuvPlane(v, width / 2)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * Does nothing, so the app closing the image leaves its buffers readable.
         */
        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        YuvPlane(byte[] bytes, int rowStride) {
            this.buffer = ByteBuffer.wrap(bytes);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
