// Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), in place of the served tbssdk, which
// cannot run under Robolectric: its X5 core is never there to load, so it falls back to the system
// web view anyway, while it looks for a core download and reports to its vendor over the network.
// The answer to a JavaScript alert or confirm dialog.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
