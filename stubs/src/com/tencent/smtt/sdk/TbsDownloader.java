// Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), in place of the served tbssdk, which
// cannot run under Robolectric: its X5 core is never there to load, so it falls back to the system
// web view anyway, while it looks for a core download and reports to its vendor over the network.
// Whether an X5 core should be downloaded: never, as the system web view is used.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static boolean needDownload(Context context, boolean isQuery) {
        return false;
    }
}
