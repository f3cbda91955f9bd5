// Stand-in for the Tencent X5 web view SDK (com.tencent.smtt), in place of the served tbssdk, which
// cannot run under Robolectric: its X5 core is never there to load, so it falls back to the system
// web view anyway, while it looks for a core download and reports to its vendor over the network.
// Browser-UI callbacks of the stand-in WebView, passed on from the system web view's chrome client.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    /** False lets the web view show its own dialog. */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** True when the app will answer filePathCallback; false cancels the file chooser. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }

    /** The file chooser's parameters; the app reads none of them, so none are kept. */
    public static class FileChooserParams {
        FileChooserParams() {
        }
    }
}
