/*
 * Works out how a camera frame must be turned to match the screen, as a Rotation. The display's
 * current rotation is mapped to image degrees through a fixed table, and the camera's lens facing
 * is read from CameraManager. Both values then go to fromDegreesAndFacing. Rotation.UP is returned
 * when the camera characteristics can't be read or the degrees are not 0, 90, 180 or 270.
 */
package ai.fritz.vision;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class CameraRotations {
    // Image rotation in degrees for each display rotation.
    private static final Map<Integer, Integer> DEGREES_BY_ROTATION = new HashMap<>();

    static {
        DEGREES_BY_ROTATION.put(Surface.ROTATION_0, 90);
        DEGREES_BY_ROTATION.put(Surface.ROTATION_90, 0);
        DEGREES_BY_ROTATION.put(Surface.ROTATION_180, 270);
        DEGREES_BY_ROTATION.put(Surface.ROTATION_270, 180);
    }

    private static final String TAG = CameraRotations.class.getSimpleName();

    /**
     * Get the relevant Rotation (extent of flipping or degrees of rotation) from the context of a Camera.
     */
    public static Rotation getOrientation(Activity activity, String cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // All four Surface rotation constants are keys of the table, so the lookup unboxes safely;
        // for example ROTATION_90 gives 0 degrees.
        int degrees = DEGREES_BY_ROTATION.get(rotation);

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            int lensFacing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            return fromDegreesAndFacing(degrees, lensFacing);

        } catch (CameraAccessException e) {
            // Only CameraAccessException is caught; after logging, control falls through to the
            // Rotation.UP default below.
            Log.e(TAG, "Unable to access the camera " + cameraId + ":" + e.getMessage());
        }
        return Rotation.UP;
    }

    static public Rotation fromDegreesAndFacing(int dDegrees, int lensFacing) {
        Rotation rotation;
        boolean isFront = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;

        if (dDegrees == 0) {
            rotation = Rotation.UP;
        } else if (dDegrees == 90) {
            rotation = Rotation.RIGHT;
        } else if (dDegrees == 180) {
            rotation = Rotation.DOWN;
        } else if (dDegrees == 270) {
            rotation = Rotation.LEFT;
        } else {
            // Any other value, such as 45 or 360, returns UP at once, so the lens facing is never
            // applied.
            return Rotation.UP;
        }

        // The front or back flag only takes effect here, where it is passed to Rotation.fromName
        // with the chosen rotation's name.
        return Rotation.fromName(rotation.name(), isFront);
    }
}
