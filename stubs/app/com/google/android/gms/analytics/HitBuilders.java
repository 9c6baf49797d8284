// Stand-in for the analytics SDK's hit builders: a hit is a plain map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public ScreenViewBuilder() {
            // Keys here are bare, as "t", whereas the SDK's builders key each field with a leading
            // ampersand, as "&t".
            fields.put("t", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            fields.put("sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("ev", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }
}
