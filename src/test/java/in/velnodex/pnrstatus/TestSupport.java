/*
 * Gives tests one way to start the servers and two bounded polls that share one loop: waitUntil
 * idles the main looper on each turn, and waitOffMainThread never does.
 */
package in.velnodex.pnrstatus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.server.Servers;

/** Shared test helpers: the replacement servers and a bounded wait on Robolectric's paused main looper. */
final class TestSupport {
    private TestSupport() {}

    /** Starts the replacement servers (once per JVM). */
    static void startServers() {
        Servers.start();
    }

    /**
     * Idles the main looper and sleeps briefly until cond holds (background tasks run on real
     * threads and post their results to the main looper); fails after about maxMillis. Counts
     * sleeps rather than reading the clock, which Robolectric may hold still.
     */
    static void waitUntil(BooleanSupplier cond, long maxMillis) {
        waitUntil(cond, maxMillis, true);
    }

    /** As waitUntil, but never runs the main looper: cond must come true off the UI thread. */
    static void waitOffMainThread(BooleanSupplier cond, long maxMillis) {
        waitUntil(cond, maxMillis, false);
    }

    private static void waitUntil(BooleanSupplier cond, long maxMillis, boolean idleMain) {
        // waited counts 50 ms per sleep instead of reading the clock: with maxMillis 30000 the
        // condition is checked at most 601 times before failing.
        for (long waited = 0; ; waited += 50) {
            // Idling first lets results already posted by background threads run before cond is
            // read.
            if (idleMain) shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (waited >= maxMillis) throw new AssertionError("condition not met within " + maxMillis + " ms");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so callers further up still see it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
