/*
 * Checks that ping requests queued on an HttpPinger before reset() still reach the server, in the
 * order they were requested. Five EVENT_PING_REQUEST bundles carry tracking URLs numbered n=1 to
 * n=5, and the test then polls the stub host and compares the query strings it received.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class HttpPingerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Raw query of each request the stub host received, in arrival order, so n=3 arriving before
     * n=2 fails the equality check.
     */
    private static List<String> pinged() {
        return StubServers.received("videoplatform.example").stream()
                .map(r -> r.uri.getRawQuery()).collect(Collectors.toList());
    }

    @Test
    public void pingsRequestedBeforeTheNextItemResetsTheModulesAreAllSentInOrder() throws Exception {
        HttpPinger pinger = new HttpPinger();
        try {
            for (int i = 1; i <= 5; i++) {
                Bundle ping = new Bundle();
                ping.putString("reason", "complete");
                ping.putString("url", "http://videoplatform.example/track/complete?n=" + i);
                pinger.onInternalEvent(InternalEvent.EVENT_PING_REQUEST, ping);
            }
            pinger.reset();
            // Polls at most 50 times 100 ms, about 5 s, and stops early once five pings have
            // arrived; the assert then reports whatever actually came.
            for (int i = 0; i < 50 && pinged().size() < 5; i++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("n=1", "n=2", "n=3", "n=4", "n=5"), pinged());
        } finally {
            // Runs even when the assertion fails, so the pinger is always closed.
            pinger.close();
        }
    }
}
