package in.velnodex.pnrstatus;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import in.velnodex.pnrstatus.b.TrackerManager;

public class ParseApplication extends Application
{
    /**
     * Static member holding the application instance
     */
    private static ParseApplication instance;

    /**
     * Installs MultiDex for this application.
     */

    @Override
    protected void attachBaseContext(Context contextValue)
    {
        super.attachBaseContext(contextValue);

        // Installed in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate or any other application code runs.
        MultiDex.install(this);
    }

    /**
     * Stores the application instance, initialises the TrackerManager
     * and starts tracking for the APP target.
     */

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        TrackerManager.initialize(this);
        TrackerManager.getInstance().getTracker(TrackerManager.TrackerTarget.APP);
    }
}
