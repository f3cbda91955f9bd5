/*
 * Hosts one web page in an X5 WebView and connects it to native features. Calls from the page
 * through JsBridgeInterface become messages on a main-looper handler. The handler dispatches them
 * to login, location, bar-button, tracking, mobile, open-page and close actions, and most of these
 * answer by calling a page function through loadJsFunction. The same handler drives a simulated
 * progress bar that runs from onPageStarted until onPageFinished lets it reach 100; the intent's
 * data then goes once to getPageData. The WebViewClient routes tel:, scheme and untagged links,
 * and btnMap remembers the right bar button for each page URL.
 */
package com.sylelio.zd.web

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.helper.FileHelper
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.base.helper.LocationInfo
import com.sylelio.zd.base.util.ImageUtils
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.base.util.dpToPx
import com.sylelio.zd.base.view.BarButton
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.net.image.GlideApp
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.util.HashMap
import java.util.UUID

import kotlinx.android.synthetic.main.activity_web.*

import org.json.JSONObject

/**
 * Reads an optional string: an absent key gives null instead of the JSONException that getString
 * throws.
 */
fun JSONObject.getStringOrNull(name: String): String? {
    return if (has(name)) {
        getString(name)
    } else {
        null
    }
}

/**
 * Does the same for booleans; a present key whose value can't be read as a boolean still throws
 * JSONException.
 */
fun JSONObject.getBooleanOrNull(name: String): Boolean? {
    return if (has(name)) {
        getBoolean(name)
    } else {
        null
    }
}

class WebActivity : BaseStatusActivity() {

    companion object {
        /**
         * Request code that pairs the camera launch in onShowFileChooser with its result in
         * onActivityResult.
         */
        private const val REQUEST_UPLOAD_FILE = 0x10

        /**
         * what codes shared with JsBridgeInterface; the handler dispatches on them.
         */
        const val MSG_NEED_LOGIN = 11
        const val MSG_LOCATION = 12
        const val MSG_BAR_BTN = 13
        const val MSG_BURIED_POINT = 14
        const val MSG_GET_MOBILE = 15
        const val MSG_OPEN_H5 = 16
        const val MSG_CLOSE_WEB = 17

        /**
         * Internal tick that advances the progress bar; the bridge never sends it.
         */
        private const val MSG_LOAD_PROGRESS = 10

        private const val EXTRA_URL = "url"
        private const val EXTRA_DATA = "data"

        /**
         * data defaults to empty, which setLoadProgress treats as nothing to send to getPageData.
         */
        fun createIntent(context: Context, url: String, data: String? = ""): Intent {
            return Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_DATA, data)
        }
    }

    /**
     * URL from the latest onPageStarted; bar-button changes are filed under it.
     */
    private var currentUrl: String? = null

    /**
     * Simulated progress starting at 0, advanced every 300 ms by setLoadProgress, which may push
     * it past 100 on the last step.
     */
    private var loadProgress = 0

    /**
     * Runs on the main looper, so messages posted by the bridge are handled on the UI thread.
     * MSG_LOAD_PROGRESS returns early, so progress ticks are not logged.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == MSG_LOAD_PROGRESS) {
                setLoadProgress()
                return
            }
            Log.i("xyz", "JsBridge type:${msg?.what} params:${msg?.obj}")
            when (msg?.what) {
                MSG_NEED_LOGIN -> login()
                MSG_LOCATION -> startLocation()
                // obj is the page's raw string; barBtn, buriedPoint and openH5WithData parse it as
                // JSON.
                MSG_BAR_BTN -> barBtn(msg.obj as String)
                MSG_BURIED_POINT -> buriedPoint(msg.obj as String)
                MSG_GET_MOBILE -> getUserMobile()
                MSG_OPEN_H5 -> openH5WithData(msg.obj as String)
                MSG_CLOSE_WEB -> closeWeb()
            }
        }
    }

    /**
     * Set true by onPageFinished and false by onPageStarted; it only matters while progress ticks
     * are running.
     */
    private var loadFinished = true

    /**
     * Makes getPageData fire at most once per activity, even when later pages finish loading.
     */
    private var dataSend = false

    private var data: String? = null

    /**
     * Pending file-chooser callback, answered and cleared in onActivityResult.
     */
    private var mValueCallback: ValueCallback<Array<Uri?>>? = null

    /**
     * Where the camera is asked to write the photo; it is returned to the page on success.
     */
    private var mImageUri: Uri? = null

    override fun getContentLayoutId() = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The clients and settings, including the JavaScript bridge, are in place before loadUrl,
        // so the first page already has them.
        view_web.webViewClient = createWebViewClient()
        view_web.webChromeClient = createWebChromeClient()

        initX5Web()
        initWebSettings()

        val url = intent.getStringExtra(EXTRA_URL)
        data = intent.getStringExtra(EXTRA_DATA)
        loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending progress ticks and bridge messages are dropped, so none of them reaches the
        // destroyed WebView afterwards.
        view_web.destroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Back walks the page history first and only closes the activity when there is none.
     */
    override fun onBackPressed() {
        if (view_web.canGoBack()) {
            view_web.goBack()
        } else {
            finish()
        }
    }

    /**
     * login() marks the base activity with setNeedCallbackBeforeLogin before opening
     * LoginActivity. This override passes the session id to the page's loginCallback, quoted so it
     * reads as a JavaScript string.
     */
    override fun callbackAfterLogin() {
        super.callbackAfterLogin()
        loadJsFunction("loginCallback", "'${UserHelper.sessionId}'")
    }

    private fun login() {
        setNeedCallbackBeforeLogin()
        startActivity(Intent(this@WebActivity, LoginActivity::class.java))
    }

    /**
     * Guards against adding a second bus observer when the page asks for location again.
     */
    private var locationObserved = false

    private fun startLocation() {
        // One observer for the page; each call locates (or re-posts the fix kept), so it is answered once.
        if (!locationObserved) {
            locationObserved = true
            LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java)
                .observe(this, Observer { locationInfo ->
                    val json = JSONObject()
                    json.put("code", if (locationInfo.success) 0 else 2)
                    json.put("provinceName", locationInfo.provinceName)
                    json.put("cityName", locationInfo.cityName)
                    json.put("areaName", locationInfo.areaName)
                    json.put("lat", locationInfo.latitude)
                    json.put("lng", locationInfo.longitude)
                    loadJsFunction("setNativeLocation", json.toString())
                })
        }
        // Starts a new fix on every call; the answer reaches the page only through the observer
        // above.
        LocationHelper.startLocation(this)
    }

    /**
     * Right bar button kept per URL key (see setBarBtn), so each page gets its own button back.
     */
    private val btnMap = HashMap<String, BarButton?>()

    private fun barBtn(params: String) {
        val json = JSONObject(params)
        val barButtonInfo = BarButtonInfo().apply {
            show = json.getBooleanOrNull("show")
            control = json.getBooleanOrNull("control")
            btnName = json.getStringOrNull("btnName")
            btnColor = json.getStringOrNull("btnColor")
            btnImgUrl = json.getStringOrNull("btnImgUrl")
            functionName = json.getStringOrNull("functionName")
            functionData = json.getStringOrNull("functionData")
        }
        // show false removes the current page's button; a missing show is treated like true.
        if (barButtonInfo.show == false) {
            currentUrl?.let {
                setBarBtn(it, null, true)
            }
            return
        }
        // With an image URL, the button waits for a 15 dp drawable. Only onResourceReady builds
        // it, so a failed load leaves the bar as it was.
        if (!TextUtils.isEmpty(barButtonInfo.btnImgUrl)) {
            GlideApp.with(this@WebActivity).asDrawable().load(barButtonInfo.btnImgUrl)
                .into(object : SimpleTarget<Drawable>(dpToPx(15f), dpToPx(15f)) {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        getBarBtn(barButtonInfo, resource)
                    }
                })
        } else {
            getBarBtn(barButtonInfo, null)
        }
    }

    /**
     * Builds the button from a name, a drawable or both, and gives up when both are missing.
     * btnColor, when set, colours the name through Color.parseColor. A click runs
     * functionName(functionData) in the page when functionName is set.
     */
    fun getBarBtn(barButtonInfo: BarButtonInfo, drawable: Drawable?) {
        if (TextUtils.isEmpty(barButtonInfo.btnName) && drawable == null) {
            return
        }
        val listener = View.OnClickListener {
            if (!TextUtils.isEmpty(barButtonInfo.functionName)) {
                loadJsFunction(barButtonInfo.functionName!!, barButtonInfo.functionData)
            }
        }
        val rightBtn = if (TextUtils.isEmpty(barButtonInfo.btnName)) {
            BarButton("", drawable, listener)
        } else if (TextUtils.isEmpty(barButtonInfo.btnColor)) {
            BarButton(barButtonInfo.btnName, drawable, listener)
        } else {
            val text = SpannableUtils.getBuilder(barButtonInfo.btnName!!)
                .setForegroundColor(Color.parseColor(barButtonInfo.btnColor))
                .create()
            BarButton(text, drawable, listener)
        }
        // currentUrl is read when the button is built, which for an image button is after the
        // image arrives.
        currentUrl?.let {
            setBarBtn(it, rightBtn, false)
        }
    }

    fun setBarBtn(url: String, btn: BarButton?, remove: Boolean) {
        var curUrl = url
        val index = curUrl.indexOf("://")
        if (index >= 0) {
            curUrl = curUrl.substring(index)
        }
        if (btn == null) {
            if (remove) {
                btnMap.remove(curUrl)
            }
            setRightBtn(btnMap[curUrl])
        } else {
            btnMap[curUrl] = btn
            setRightBtn(btn)
        }
    }

    private fun buriedPoint(params: String) {
        val json = JSONObject(params)
        val buriedPointName = json.getStringOrNull("buriedPointName")
        val buriedPointArgs = json.getStringOrNull("buriedPointArgs")
        val buriedRefer = json.getStringOrNull("buriedRefer")
        // An event is sent only when buriedPointName is present; args and refer may be null.
        buriedPointName?.let {
            BuriedHelper.sendBuriedEvent(buriedPointName, buriedPointArgs, buriedRefer)
        }
    }

    private fun getUserMobile() {
        // An empty phone calls getUserMobile() with no argument; otherwise the number goes in
        // quoted.
        loadJsFunction(
            "getUserMobile",
            if (TextUtils.isEmpty(UserHelper.phone)) "" else "'${UserHelper.phone}'"
        )
    }

    /**
     * Opens the url in a new WebActivity with the app parameters appended. The params string
     * becomes that page's data for getPageData, and a missing url ends in a toast.
     */
    private fun openH5WithData(params: String) {
        val json = JSONObject(params)
        val url = json.getStringOrNull("url")
        val paramData = json.getStringOrNull("params")
        WebUtils.turnToWeb(this, url, paramData)
    }

    private fun closeWeb() {
        finish()
    }

    /**
     * Also reloads the WebView when the base activity asks for a reload.
     */
    override fun reload() {
        super.reload()
        view_web.reload()
    }

    /**
     * The argument is inserted as raw JavaScript, so callers quote strings themselves. funcName f
     * with argument 'x' gives javascript: f('x'), and an empty or null argument gives f().
     */
    private fun loadJsFunction(funcName: String, argument: String? = "") {
        val url = "javascript: $funcName(${if (TextUtils.isEmpty(argument)) "" else argument})"
        Log.i("xyz", url)
        view_web.loadUrl(url)
    }

    fun loadUrl(url: String?) {
        Log.i("xyz", "load url: $url")
        if (TextUtils.isEmpty(url)) {
            showNetErrorView(getString(R.string.url_error))
            return
        }
        view_web.loadUrl(url)
    }

    /**
     * One progress tick, re-posted every 300 ms until loadProgress reaches 100. While loading, the
     * steps shrink toward a cap of 90: up to 50 by 10 (five ticks), to 80 by 5 (six), to 90 by 2
     * (five), then it holds at 90. Once loadFinished is true it jumps by 25, for example from 90
     * to 115, and the next tick hides the bar.
     */
    fun setLoadProgress() {
        if (loadProgress >= 100) {
            view_progress.visibility = View.GONE
            if (!dataSend && !TextUtils.isEmpty(data)) {
                dataSend = true
                loadJsFunction("getPageData", data)
            }
        } else {
            view_progress.visibility = View.VISIBLE
            if (loadFinished) {
                loadProgress += 25
            } else {
                when {
                    loadProgress < 50 -> {
                        loadProgress += 10
                    }
                    loadProgress < 80 -> {
                        loadProgress += 5
                    }
                    loadProgress < 90 -> {
                        loadProgress += 2
                    }
                    else -> {
                        loadProgress = 90
                    }
                }
            }
            handler.sendEmptyMessageDelayed(MSG_LOAD_PROGRESS, 300)
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Returning true means this code handles the link and the WebView must not load it.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (TextUtils.isEmpty(url)) {
                    return false
                }
                if (url!!.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@WebActivity.startActivity(intent)
                    return true
                }

                if (SchemeHelper.isSchemeJump(url)) {
                    SchemeHelper.schemeJump(this@WebActivity, Uri.parse(url))
                    return true
                }

                // A URL that already holds ttId anywhere as a substring loads normally. Without
                // this check, the reload below, whose URL now carries ttId, would be intercepted
                // again and again.
                if (url.contains(WebUtils.PATH_TTID_ID)) {
                    return false
                }

                // Other links are reloaded with ttId added and, when logged in, sessionId.
                loadUrl(WebUtils.addAppParam(url))
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new page resets currentUrl and restarts the progress ticks from 0.
                currentUrl = url
                showContentView()
                loadFinished = false
                loadProgress = 0
                setLoadProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadFinished = true
                url?.let {
                    // Restores the button stored for this page, or clears the bar when none is
                    // stored.
                    setBarBtn(it, null, false)
                }
                // A second left button that finishes the activity appears only when there is page
                // history.
                if (view_web.canGoBack()) {
                    setLeftSecondBtn(BarButton("", ContextCompat.getDrawable(this@WebActivity, R.drawable.ic_close_light), View.OnClickListener {
                        finish()
                    }))
                } else {
                    setLeftSecondBtn(null)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                showNetErrorView(description)
            }
        }
    }

    private fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onJsAlert(
                webView: WebView?,
                url: String?,
                message: String?,
                jsResult: JsResult?
            ): Boolean {
                // The dialog can't be cancelled, so the alert can only end through OK, which
                // confirms the JsResult the page waits on.
                AlertDialog.Builder(this@WebActivity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        jsResult?.confirm()
                    })
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }

            override fun onJsConfirm(
                webView: WebView?,
                url: String?,
                message: String?,
                jsResult: JsResult?
            ): Boolean {
                // OK confirms and Cancel cancels, so the page's confirm() gets true or false.
                AlertDialog.Builder(this@WebActivity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        jsResult?.confirm()
                    })
                    .setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                        jsResult?.cancel()
                    })
                    .create()
                    .show()
                return true
            }

            override fun onReceivedTitle(webView: WebView?, s: String?) {
                super.onReceivedTitle(webView, s)
                title = webView?.title
            }

            /**
             * Answers file inputs with a camera photo only. The photo is written to a new
             * UUID-named image file through a Uri from FileHelper, and the callback waits for
             * onActivityResult. With no camera app or no file, the callback gets null at once, so
             * the page is not left waiting.
             */
            override fun onShowFileChooser(
                webView: WebView?,
                valueCallback: ValueCallback<Array<Uri?>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                mValueCallback = valueCallback
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent.resolveActivity(packageManager) != null) {
                    val imageFile = ImageUtils.createImageFile(this@WebActivity, UUID.randomUUID().toString(), false)
                    if (imageFile != null) {
                        mImageUri = FileHelper.getUri(this@WebActivity, imageFile)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                        startActivityForResult(takePictureIntent, REQUEST_UPLOAD_FILE)
                        return true
                    }
                }
                valueCallback?.onReceiveValue(null)
                return true
            }
        }
    }

    private fun initX5Web() {
        // The safe calls skip these steps when the WebView has no X5 extension.
        view_web.getX5WebViewExtension()?.setScrollBarFadingEnabled(false)
        view_web.x5WebViewExtension?.setWebViewClientExtension(object :
            ProxyWebViewClientExtension() {
            override fun onMiscCallBack(method: String, bundle: Bundle): Any? {
                return null
            }
        })
        // Video options handed to the X5 extension by name through invokeMiscMethod.
        val mParams = Bundle()
        mParams.putBoolean("standardFullScreen", false)
        mParams.putBoolean("supportLiteWnd", true)
        mParams.putInt("DefaultVideoScreen", 2)
        view_web.x5WebViewExtension?.invokeMiscMethod("setVideoParams", mParams)

        view_web.isVerticalScrollBarEnabled = false
        view_web.isHorizontalScrollBarEnabled = false
    }

    private fun initWebSettings() {
        val webSettings = view_web.settings
        // 是否允许js
        webSettings.javaScriptEnabled = true
        // Registered after JavaScript is enabled, with the handler that runs its calls on the main
        // thread.
        view_web.addJavascriptInterface(
            JsBridgeInterface(handler),
            JsBridgeInterface.KHC_JS_BRIDGE
        )
        // 是否允许本地文件读取
        webSettings.allowFileAccess = true
        // 设置自适应屏幕，两者合用
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // 是否允许缩放
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        // 目标页面宽度是否适应布局
        webSettings.useWideViewPort = true
        // 是否允许弹出新的浏览器窗口
        webSettings.setSupportMultipleWindows(false)
        // 是否加载页面走overview mode，  WebView  将图片调整到适合webview的大小，无法放大
        webSettings.loadWithOverviewMode = true
        // 缓存策略
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setAppCacheEnabled(true)
        webSettings.databaseEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setDomStorageEnabled(true)
        // 设置缓存容量为 9223372036854775807(Long 最大值)个字节
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE)
        // The cache, database and geolocation stores each get a private directory from getDir.
        webSettings.setAppCachePath(getDir("appCache", Context.MODE_PRIVATE).path)
        webSettings.databasePath = getDir("databases", Context.MODE_PRIVATE).path
        webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).path)
        webSettings.setPluginState(WebSettings.PluginState.ON)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        //用户代理
        webSettings.setUserAgentString(webSettings.userAgentString + "_kaihaoche_20103")

        webSettings.textSize = WebSettings.TextSize.NORMAL
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_UPLOAD_FILE -> {
                // Only RESULT_OK returns the photo Uri; a cancel or failure sends null. Either way
                // the callback is cleared, so it is answered once.
                val uri = if (resultCode == Activity.RESULT_OK) mImageUri else null
                if (uri == null) {
                    mValueCallback?.onReceiveValue(null)
                    mValueCallback = null
                    return
                }
                mValueCallback?.onReceiveValue(arrayOf(uri))
                mValueCallback = null
            }
        }
    }

}
