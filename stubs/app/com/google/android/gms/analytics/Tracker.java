// Stand-in for the analytics SDK's tracker: each hit is logged under the tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new HashMap<>(hit);
        fields.put("tid", trackingId);
        fields.put("cd", screenName);
        // Only logs the hit, whereas the SDK's tracker dispatches it to the analytics service.
        Log.i("GoogleAnalytics", "hit " + fields);
    }
}
