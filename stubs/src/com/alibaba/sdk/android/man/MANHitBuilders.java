// Stand-in for Alibaba Mobile Analytics (com.alibaba.sdk.android.man), which the registry does not
// serve. Builds a custom event hit: the event name and its properties as one map for the tracker.
package com.alibaba.sdk.android.man;

import java.util.LinkedHashMap;
import java.util.Map;

public class MANHitBuilders {

    public static class MANCustomHitBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public MANCustomHitBuilder(String eventName) {
            hit.put("eventName", eventName);
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            hit.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }
}
