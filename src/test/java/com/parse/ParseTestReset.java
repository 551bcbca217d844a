/*
 * Clears Parse's static state between tests: it waits up to five seconds for each running
 * initialisation thread, then drops the eventually queue and resets both plugin registries.
 */
package com.parse;

/**
 * Parse keeps static state, so each test's new Application would find it initialised already.
 */
public final class ParseTestReset {

    public static void reset() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Parse.initialize")) {
                thread.join(5000);
            }
        }
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
