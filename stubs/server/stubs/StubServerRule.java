/*
 * JUnit rule that starts the stub servers (StubServers) before a test and clears what they received
 * and the data edits of the test before.
 * The servers stay up for the rest of the test JVM.
 */
package stubs;

import org.junit.rules.ExternalResource;

public class StubServerRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        StubServers.start();
        VideoPlatformStub.register();
        StubServers.clearReceived();
        StationStub.clearEdits();
    }
}
