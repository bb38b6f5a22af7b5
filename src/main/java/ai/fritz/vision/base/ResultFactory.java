package ai.fritz.vision.base;

/**
 * Builds a result of type R from a prediction's input I and options O. T names the raw type the
 * result is made from; implementations that take none use Object.
 */
public abstract class ResultFactory<R, O, T, I> {
    public abstract R create(I input, O options);
}
