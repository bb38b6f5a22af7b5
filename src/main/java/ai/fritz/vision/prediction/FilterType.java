package ai.fritz.vision.prediction;

/**
 * How FritzSurfaceView blends a mask over an image: HUE gives the masked area the mask's hue and
 * keeps the image's saturation and luminosity; COLOR gives it the mask's hue and saturation and
 * keeps the image's luminosity.
 */
public enum FilterType {
    HUE,
    COLOR
}
