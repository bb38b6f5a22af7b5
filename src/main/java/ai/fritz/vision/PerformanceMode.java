package ai.fritz.vision;

/**
 * Optionally specify a preference for runtime and latency.
 */
public enum PerformanceMode {
  /** The classification results might be slightly inaccurate but are returned fast. */
  FAST,

  /**
   * Attempts to balance latency and accuracy.
   */
  SMALL,

  /**
   * Computes the best result, but the returns may be slow.
   */
  ACCURATE

}
