// Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), in place of the served tbssdk, which
// cannot run under Robolectric: its X5 core is never there to load, so it falls back to the system
// web view anyway, while it looks for a core download and reports to its vendor over the network.
// The X5 core's extra web view calls. There is no X5 core here, so WebView.getX5WebViewExtension()
// gives null and nothing implements this.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

public interface IX5WebViewExtension {
    void setScrollBarFadingEnabled(boolean enabled);

    void setWebViewClientExtension(ProxyWebViewClientExtension extension);

    Object invokeMiscMethod(String method, Bundle bundle);
}
