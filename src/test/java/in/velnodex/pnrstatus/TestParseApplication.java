/*
 * Clears TrackerManager's static instance field by reflection before ParseApplication.onCreate
 * runs, so each test's application starts without the holder made for the previous test; a missing
 * or inaccessible field fails application creation with IllegalStateException.
 */
package in.velnodex.pnrstatus;

import java.lang.reflect.Field;

import in.velnodex.pnrstatus.b.TrackerManager;

/**
 * Robolectric creates the application anew for every test in one process, while a phone does it
 * once per process: forget the previous test's tracker holder before ParseApplication makes its own.
 */
public class TestParseApplication extends ParseApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = TrackerManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
