// Stand-in for Firebase Performance Monitoring's trace (see FirebasePerformance).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    /**
     * A stop without a start logs the whole time since boot, because startedAt is still 0; a
     * second stop logs again, whereas Firebase's trace ignores both.
     */
    public void stop() {
        Log.i("FirebasePerformance", name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
