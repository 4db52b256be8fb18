/*
 * Robolectric's runner, with the stub servers' package (stubs) loaded once by the test JVM's own class
 * loader instead of by each Robolectric sandbox: a sandbox for another graphics mode or SDK then shares
 * the one running server and its handlers instead of binding port 80 again. org.apache.http, too, comes
 * from the test JVM's class path, where httpclient stands before android-all.
 */
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class StubTestRunner extends RobolectricTestRunner {
    public StubTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs")
                // httpclient's org.apache.http, not the few differing copies in android-all (its
                // SSLSocketFactory is no SchemeSocketFactory, so https through DefaultHttpClient fails)
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
