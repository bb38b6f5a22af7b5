package ai.fritz.vision;

/**
 * How a camera frame must be turned to be shown upright: a clockwise rotation in degrees, then
 * (in the rotated frame) an optional vertical and horizontal flip, in the order
 * RsImage.applyOrientation applies them.
 *
 * <p>UP, RIGHT, DOWN and LEFT are the back camera's orientations. Each has a _MIRRORED
 * counterpart for the front camera, which {@link #fromName(String, boolean)} returns: the front
 * image is shown mirrored, like a mirror or a selfie preview. CameraRotations derives the degrees
 * for a sensor mounted at 90° (the usual back sensor); a front sensor is usually mounted at 270°
 * and sees the display rotation the other way round, so for RIGHT and LEFT its frame is a further
 * 180° off. 180° followed by a horizontal mirror is a vertical flip, hence the flags below.
 */
public enum Rotation {
    UP(0f, false, false),
    RIGHT(90f, false, false),
    DOWN(180f, false, false),
    LEFT(270f, false, false),

    UP_MIRRORED(0f, false, true),
    RIGHT_MIRRORED(90f, true, false),
    DOWN_MIRRORED(180f, false, true),
    LEFT_MIRRORED(270f, true, false);

    private static final String MIRRORED_SUFFIX = "_MIRRORED";

    /** Clockwise rotation: 0, 90, 180 or 270. */
    public final float degrees;
    private final boolean flippedVertically;
    private final boolean flippedHorizontally;

    Rotation(float degrees, boolean flippedVertically, boolean flippedHorizontally) {
        this.degrees = degrees;
        this.flippedVertically = flippedVertically;
        this.flippedHorizontally = flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    /**
     * The orientation named UP, RIGHT, DOWN or LEFT, or its mirrored counterpart for a front
     * camera. An unknown name throws IllegalArgumentException, as valueOf does.
     */
    public static Rotation fromName(String name, boolean isFront) {
        return valueOf(isFront ? name + MIRRORED_SUFFIX : name);
    }
}
