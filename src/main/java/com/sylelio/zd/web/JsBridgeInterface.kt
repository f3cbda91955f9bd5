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
        handler.sendEmptyMessage(11)
    }

    /**
     * 获取定位
     */
    @JavascriptInterface
    fun getNativeLocation() {
        handler.sendEmptyMessage(12)
    }

    /**
     * 设置右上角按钮
     */
    @JavascriptInterface
    fun setRightMenu(info: String) {
        val msg = Message.obtain()
        msg.what = 13
        msg.obj = info
        handler.sendMessage(msg)
    }

    /**
     * 埋点
     */
    @JavascriptInterface
    fun buriedPoint(params: String) {
        val msg = Message.obtain()
        msg.what = 14
        msg.obj = params
        handler.sendMessage(msg)
    }

    /**
     * 获取用户手机号码
     */
    @JavascriptInterface
    fun getUserMobile() {
        handler.sendEmptyMessage(15)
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
        msg.what = 16
        //兼容处理url参数是 url="http://www.baidu.com" 导致解析出现问题
        val data = "{\"url\":\"" + url.replace("\"", "") + "\"}"
        msg.obj = data
        handler.sendMessage(msg)
    }

    @JavascriptInterface
    fun openH5WithData(params: String) {
        val msg = Message.obtain()
        msg.what = 16
        msg.obj = params
        handler.sendMessage(msg)
    }


    /**
     * 关闭当前webView
     */
    @JavascriptInterface
    fun closeWebView() {
        handler.sendEmptyMessage(17)
    }

    companion object {
        const val MHC_JS_BRIDGE = "KhcJsBridge"
    }
}
