// Stand-in for Alibaba Mobile Analytics (com.alibaba.sdk.android.man), which the registry does not
// serve. A plain stand-in for an analytics service: collects nothing by itself (so there is no crash
// reporter or page tracking to turn off) and gives the tracker that logs the hits it is sent.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MANAnalytics {
    private final MANTracker defaultTracker = new MANTracker();

    public void init(Application application, Context context) {
        Log.i(MANTracker.TAG, "init: " + application.getPackageName());
    }

    public void turnOffCrashReporter() {
    }

    public void turnOffAutoPageTrack() {
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }
}
