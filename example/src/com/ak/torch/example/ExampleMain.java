/*
 * Runs ExampleHost through JUnitCore, prints each failure's stack trace, and exits with 0 on
 * success or 1 otherwise, so the process exit code reports the outcome.
 */
package com.ak.torch.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example: ExampleHost runs the host app, which starts the stand-in server, under Robolectric.
 */
public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
