package com.dorlato.padesa.amposta;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.BackendServer;

/**
 * The start: runs the backend replacement, then the app from its launcher (Splash) under
 * Robolectric, as a user would, writing a PNG of each screen it reaches to target/screens/.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start();
        Result result;
        try {
            result = JUnitCore.runClasses(StartDriver.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "Screens written to target/screens/" : "The walk failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
