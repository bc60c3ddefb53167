// Stand-in for the Google Analytics hit builders, which no registry here serves.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private static Map<String, String> hit(String type) {
        Map<String, String> hit = new HashMap<String, String>();
        // Keys here are plain words such as type; the real builders use Analytics parameter keys
        // like &t.
        hit.put("type", type);
        return hit;
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = hit("event");

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
