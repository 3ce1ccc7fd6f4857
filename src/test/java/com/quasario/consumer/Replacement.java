package com.quasario.consumer;

import android.os.Looper;

import com.quasario.stub.ReplacementServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the replacement backend, started once on a free port of this machine before the
 * app's first request (ConsumerUrl reads quasario.server once), and waiting for the app's
 * background requests.
 */
public final class Replacement {
    private static ReplacementServer server;
    private static final AtomicInteger counter = new AtomicInteger();

    private Replacement() {
    }

    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = new ReplacementServer(0, "stubs/server/catalogue.txt");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("quasario.server", server.getBaseUrl());
        }
        return server;
    }

    /** A new e-mail address, so each test has an account of its own. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "-" + counter.incrementAndGet() + "@test.example";
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
