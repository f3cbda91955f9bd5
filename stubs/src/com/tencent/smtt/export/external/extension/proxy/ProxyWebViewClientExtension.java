// Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), in place of the served tbssdk, which
// cannot run under Robolectric: its X5 core is never there to load, so it falls back to the system
// web view anyway, while it looks for a core download and reports to its vendor over the network.
// Callbacks of the X5 core's web view client extension (see IX5WebViewExtension); none come here.
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;

public class ProxyWebViewClientExtension {
    public Object onMiscCallBack(String method, Bundle bundle) {
        return null;
    }
}
