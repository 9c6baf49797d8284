/*
 * Supplies the context, tracking id, screen name and debug flag that AnalyticsTracker reads, and
 * stores its TrackerHolder.
 */
package the.cool.mobile.android.utils;

import android.content.Context;

public interface AnalyticsConfig {
    void setTrackerHolder(TrackerHolder trackerHolder);

    boolean isDebug();

    String getTrackingId();

    String getScreenName();

    Context getContext();

    TrackerHolder getTrackerHolder();
}
