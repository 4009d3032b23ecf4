/*
 * Holds one process-wide analytics helper that hands out Google Analytics trackers, creating each
 * on first request and caching it by target. initialize must run exactly once before any
 * getInstance call; a second initialize, or getInstance before it, throws IllegalStateException.
 */
package in.velnodex.pnrstatus.b;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import in.velnodex.pnrstatus.R;

import java.util.HashMap;
import java.util.Map;

public final class TrackerManager {

    public enum TrackerTarget {
        APP
    }

    private static TrackerManager instance;
    private final Context context;
    private final Map<TrackerTarget, Tracker> trackers = new HashMap<>();

    private TrackerManager(Context context) {
        // Keeps the application context rather than the caller's, so an instance held in a static
        // field does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TrackerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new TrackerManager(context);
    }

    public synchronized Tracker getTracker(TrackerTarget target) {
        // The check, creation and caching all run under the instance lock, so concurrent callers
        // asking for the same target share one tracker.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }
}
