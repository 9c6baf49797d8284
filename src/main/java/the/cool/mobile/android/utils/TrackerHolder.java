/*
 * Wraps the Tracker that AnalyticsTracker.startSession stores in the config and that sendEvent
 * reads back.
 */
package the.cool.mobile.android.utils;

import com.google.android.gms.analytics.Tracker;

public class TrackerHolder {
    private Tracker tracker;

    public TrackerHolder(Tracker tracker) {
        this.tracker = tracker;
    }

    public Tracker getTracker() {
        return tracker;
    }
}
