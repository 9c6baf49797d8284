// Stand-in for the analytics SDK: no analytics service is reached, the trackers only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setDryRun(boolean dryRun) {
    }

    /**
     * Ignored here, whereas in the SDK an opt-out stops every hit from being sent.
     */
    public void setAppOptOut(boolean appOptOut) {
    }

    public Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void setLogLevel(int logLevel) {
            Log.v("GoogleAnalytics", "log level " + logLevel);
        }
    }
}
