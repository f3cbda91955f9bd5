/*
 * Exposes methods that page JavaScript can call and turns each call into a Message for the handler
 * passed in, with WebActivity's MSG_ codes as what. Calls that carry data put the page's string
 * into obj unchanged, except openH5, which first wraps its url in JSON. All parsing and UI work
 * therefore happens where the handler runs. WebActivity registers this object under KHC_JS_BRIDGE
 * with a main-looper handler.
 */
package com.sylelio.zd.web

import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface

import java.io.IOException

class JsBridgeInterface(private val handler: Handler) {
    /**
     * 登录
     */
    @JavascriptInterface
    fun login() {
        handler.sendEmptyMessage(WebActivity.MSG_NEED_LOGIN)
    }

    /**
     * 获取定位
     */
    @JavascriptInterface
    fun getNativeLocation() {
        handler.sendEmptyMessage(WebActivity.MSG_LOCATION)
    }

    /**
     * 设置右上角按钮
     */
    @JavascriptInterface
    fun setRightMenu(info: String) {
        val msg = Message.obtain()
        msg.what = WebActivity.MSG_BAR_BTN
        msg.obj = info
        handler.sendMessage(msg)
    }

    /**
     * 埋点
     */
    @JavascriptInterface
    fun buriedPoint(params: String) {
        val msg = Message.obtain()
        msg.what = WebActivity.MSG_BURIED_POINT
        msg.obj = params
        handler.sendMessage(msg)
    }

    /**
     * 获取用户手机号码
     */
    @JavascriptInterface
    fun getUserMobile() {
        handler.sendEmptyMessage(WebActivity.MSG_GET_MOBILE)
    }

    /**
     * 打开h5
     *
     * @param url h5地址url
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun openH5(url: String) {
        val msg = Message.obtain()
        msg.what = WebActivity.MSG_OPEN_H5
        //兼容处理url参数是 url="http://www.baidu.com" 导致解析出现问题
        val data = "{\"url\":\"" + url.replace("\"", "") + "\"}"
        // Sending the same JSON shape that openH5WithData receives lets both share MSG_OPEN_H5;
        // for example, a url of "a" with quotes becomes {"url":"a"}.
        msg.obj = data
        handler.sendMessage(msg)
    }

    @JavascriptInterface
    fun openH5WithData(params: String) {
        val msg = Message.obtain()
        msg.what = WebActivity.MSG_OPEN_H5
        msg.obj = params
        handler.sendMessage(msg)
    }


    /**
     * 关闭当前webView
     */
    @JavascriptInterface
    fun closeWebView() {
        handler.sendEmptyMessage(WebActivity.MSG_CLOSE_WEB)
    }

    companion object {
        /**
         * JavaScript name under which WebActivity adds this bridge to the WebView.
         */
        const val KHC_JS_BRIDGE = "KhcJsBridge"
    }
}
