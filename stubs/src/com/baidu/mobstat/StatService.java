// Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat), in place of the served
// mtj-sdk-circle, which cannot run under Robolectric: its classes lack stack map frames (VerifyError)
// and it needs the pre-AndroidX support library (android.support.v4). A plain stand-in for an
// analytics service: it logs that statistics started and collects nothing.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void start(Context context) {
        Log.i(TAG, "start: " + context.getClass().getName());
    }

    public static void autoTrace(Context context) {
        Log.i(TAG, "autoTrace: " + context.getClass().getName());
    }
}
