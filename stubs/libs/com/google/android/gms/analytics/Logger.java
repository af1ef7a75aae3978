// Stand-in for Google Analytics v4's Logger: records the log level it is set to.
package com.google.android.gms.analytics;

public class Logger {

    int logLevel;

    Logger() {
    }

    /**
     * Stored only; nothing is logged.
     */
    public void setLogLevel(int level) {
        logLevel = level;
    }
}
