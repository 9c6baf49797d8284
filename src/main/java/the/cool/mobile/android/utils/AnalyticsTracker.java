/*
 * Google Analytics helper. startSession creates a tracker from the config, sends a screen view, a
 * new-session screen view and an appstart event, then stores the tracker in the config. sendEvent
 * later reads it back from there, so it expects startSession to have run first.
 */
package the.cool.mobile.android.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import the.cool.mobile.logging.LogHelper;

public class AnalyticsTracker {


    public static void startSession(AnalyticsConfig config)
    {
        boolean debugMode = config.isDebug();
        Context context = config.getContext();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = analytics.newTracker(config.getTrackingId());


        String eventCategory = config.getScreenName();
        // In debug mode the screen name and event category get a "debug:" prefix, e.g. "Main"
        // becomes "debug:Main".
        if(debugMode) {
            eventCategory = String.format("debug:%s", eventCategory);
        }

        LogHelper.verbose(String.format("%s: activity create.", context));

        // With dry run off, hits are really dispatched, in debug mode as well.
        analytics.setDryRun(false);
        analytics.setAppOptOut(false);
        // Level 0 is the library logger's verbose level and 1 its info level.
        if(debugMode)
            analytics.getLogger().setLogLevel(0);
        else
            analytics.getLogger().setLogLevel(1);

        tracker.setScreenName(eventCategory);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        LogHelper.verbose(String.format("%s: sent screen view.", eventCategory));


        tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
        tracker.send(new HitBuilders.EventBuilder().setCategory(eventCategory).setAction("appstart").build());

        LogHelper.verbose(String.format("%s: sent appstart.", eventCategory));

        config.setTrackerHolder(new TrackerHolder(tracker));
    }

    public static void stopTracking(AnalyticsConfig config) {

    }

    public static void resumeTracking(AnalyticsConfig config) {

    }

    public static void sendEvent(AnalyticsConfig config, String category, String action, String label, Long value) {
        // Throws NullPointerException if no holder was stored. The check below only covers a
        // holder wrapping a null tracker.
        Tracker tracker = config.getTrackerHolder().getTracker();

        // All three strings are prefixed, so a null label becomes the text "debug:null".
        if(config.isDebug()) {
            category = "debug:"+category;
            action = "debug:"+action;
            label = "debug:"+label;
        }

        if(tracker != null) {
            // A missing value is sent as 0.
            if(value == null) {
                value = 0L;
            }

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());

            LogHelper.verbose(String.format("tracker sent event: category=[%s], action=[%s], label=[%s], value=[%s]",
                    category, action, label, value));
        } else {
            LogHelper.warn("tracker is null.");
        }
    }
}
