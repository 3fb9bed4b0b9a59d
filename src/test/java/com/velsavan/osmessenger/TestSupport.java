package com.velsavan.osmessenger;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/**
 * What the tests share: the replacement server from stubs/ on this machine, which the pom points
 * Url.baseUrl at (system property osmessenger.baseUrl), and a wait that lets the main looper
 * deliver the replies that arrive on network threads.
 */
public final class TestSupport {

    public static final int PORT = Integer.getInteger("stub.port", 18080);

    private TestSupport() {
    }

    /** Starts the replacement server once per JVM, on 127.0.0.1 and the pom's stub.port. */
    public static synchronized StubServer server() {
        return StubServer.start(PORT);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not reached in 20 s");
    }
}
