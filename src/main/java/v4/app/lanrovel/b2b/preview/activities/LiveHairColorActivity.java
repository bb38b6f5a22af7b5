/*
 * Streams camera frames through a hair segmentation model and shows each frame with its tinted
 * hair mask blended over it. onResume starts a camera thread and either opens the camera or asks
 * once for the permission, whose result opens it later. openCamera picks a camera, makes a 640x480
 * YUV reader whose listener is onFrame, and opens the device; onOpened then calls startFrames,
 * which sets up a session and a repeating preview request aimed at the reader. onFrame runs on the
 * camera thread and hands the mask to the UI thread. onPause closes session, device, reader and
 * thread, and clears the handler that marks a live resume.
 */
package v4.app.lanrovel.b2b.preview.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Collections;

import ai.fritz.core.FritzCore;
import ai.fritz.vision.CameraRotations;
import ai.fritz.vision.FritzSurfaceView;
import ai.fritz.vision.PredictionFactory;
import ai.fritz.vision.Rotation;
import ai.fritz.vision.TensorImageInput;
import ai.fritz.vision.VisionImage;
import ai.fritz.vision.prediction.FilterType;
import ai.fritz.vision.prediction.Prediction;
import ai.fritz.vision.prediction.PredictionInput;
import ai.fritz.vision.prediction.PredictionOptions;
import app.lanrovel.R;
import segmentation.HairSegmentationModel;

/**
 * The live hair-colour preview: camera frames (the front camera if there is one) go through the
 * hair segmentation model, and the preview blends the hair mask, tinted with the hair colour,
 * over each frame. Back closes it.
 */
public class LiveHairColorActivity extends Activity {
    private static final String TAG = "LiveHairColor";
    /** The hair colour that the preview applies. */
    public static final int HAIR_COLOR = Color.rgb(196, 30, 110);
    /**
     * Request code that onRequestPermissionsResult matches before it opens the camera.
     */
    private static final int CAMERA_REQUEST = 1;

    private FritzSurfaceView preview;
    private final HairSegmentationModel model = new HairSegmentationModel();
    /**
     * Set in each onResume and null after onPause; openCamera's callbacks compare against it to
     * tell whether the resume that opened the camera is still current.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private ImageReader reader;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private String cameraId;
    private boolean frontFacing;
    /**
     * Set on the first request and never reset, so a denial followed by another resume does not
     * ask again within this instance.
     */
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FritzCore.setAppContext(this);
        setContentView(R.layout.live_hair_color);
        preview = findViewById(R.id.hair_color_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the previous one; camera callbacks
        // and onFrame all run on it.
        cameraThread = new HandlerThread("hair colour camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive after onPause has cleared the handler; opening then would post to
        // a thread that has quit.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraHandler != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        // quitSafely still handles messages already due, then stops; the null handler makes a late
        // onOpened close its device.
        cameraThread.quitSafely();
        cameraHandler = null;
        super.onPause();
    }

    /** Opens the front camera (else the first one) with frames in YUV_420_888. */
    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                Log.e(TAG, "No camera");
                return;
            }
            // Falls back to the first id; when several cameras face front, the loop keeps the last
            // of them.
            cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                }
            }
            // Read again for the chosen id, since the fallback may not face front; onFrame mirrors
            // the blend only when this is true.
            Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            frontFacing = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
            // Room for two frames; with acquireLatestImage in onFrame, older queued frames are
            // dropped rather than piling up.
            reader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(this::onFrame, cameraHandler);
            // Captured so that onOpened can see whether a pause, and perhaps a new resume, came in
            // between.
            final Handler handler = cameraHandler;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    if (cameraHandler != handler) {
                        device.close();
                        return;
                    }
                    camera = device;
                    startFrames();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    Log.e(TAG, "Camera error " + error);
                    device.close();
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "Camera unavailable: " + e);
        }
    }

    private void startFrames() {
        try {
            camera.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    // Kept so that onPause can close it.
                    session = configured;
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(reader.getSurface());
                        // No capture callback: frames reach the app only through the reader's
                        // listener.
                        configured.setRepeatingRequest(request.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "Preview failed: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    Log.e(TAG, "Camera session failed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera session failed: " + e);
        }
    }

    /** One camera frame: its hair mask, tinted, blended over it (mirrored for the front camera). */
    private void onFrame(ImageReader frames) {
        // Takes the newest frame and discards older ones, so slow model runs skip frames instead
        // of lagging; null when nothing is queued.
        Image image = frames.acquireLatestImage();
        if (image == null) {
            return;
        }
        Rotation rotation = CameraRotations.getOrientation(this, cameraId);
        VisionImage frame = VisionImage.fromImage(image, rotation);
        // The image goes back to the reader as soon as the VisionImage exists, freeing one of its
        // two slots before the model runs.
        image.close();
        TensorImageInput input = model.newInput();
        input.loadImage(frame, null);
        PredictionInput hair = model.run(input);
        Prediction prediction = PredictionFactory.instance.create(hair, new PredictionOptions(0.5f));
        Bitmap mask = prediction.buildMask(HAIR_COLOR);
        // The preview is a view, so blending happens on the UI thread.
        runOnUiThread(() -> {
            // Frames that arrive before the preview is laid out with a nonzero size are not drawn.
            if (preview.getWidth() > 0 && preview.getHeight() > 0) {
                preview.blend(frame, mask, FilterType.COLOR, frontFacing);
            }
        });
    }
}
