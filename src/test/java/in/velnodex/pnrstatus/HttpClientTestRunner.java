/*
 * Runs a test class under Robolectric, but with a class-loader configuration that leaves
 * org.apache.http to the test class path. HotelsTest and RunningTrainsMapTest use it through
 * @RunWith.
 */
package in.velnodex.pnrstatus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * For screens that call HTTPS through Apache's DefaultHttpClient: android-all still holds an old
 * org.apache.http that does not fit httpclient 4.5, so those classes come from the class path.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {
    /**
     * Only passes the test class through; everything else comes from RobolectricTestRunner.
     */
    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the parent's configuration for each method, so every other Robolectric setting
        // is kept and only the two exclusions are added. Dropping the class-level exclusion would
        // let a sandbox built for a plain RobolectricTestRunner be reused.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Also named as a class: the sandbox cache compares classes, not packages, so without it
                // a sandbox made for another runner (which holds android-all's copy) is reused.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
