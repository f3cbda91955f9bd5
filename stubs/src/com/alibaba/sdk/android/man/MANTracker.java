// Stand-in for Alibaba Mobile Analytics (com.alibaba.sdk.android.man), which the registry does not
// serve. A plain stand-in for an analytics tracker: logs each hit it is sent and sends nothing.
package com.alibaba.sdk.android.man;

import android.util.Log;

import java.util.Map;

public class MANTracker {
    static final String TAG = "MANAnalytics";

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit: " + hit);
    }
}
