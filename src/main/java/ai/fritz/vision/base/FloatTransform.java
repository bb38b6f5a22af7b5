package ai.fritz.vision.base;

/**
 * Maps one input value (a colour channel, 0-255) to the float written into a model's input,
 * e.g. a normalisation such as v / 255f.
 */
public interface FloatTransform {
    float apply(float value);
}
