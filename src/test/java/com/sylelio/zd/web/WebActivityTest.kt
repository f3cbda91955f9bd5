/*
 * Tests of WebActivity and its JavaScript bridge. open goes through WebUtils.turnToWeb, then
 * builds the activity from the intent that call started. The com.tencent.smtt WebView holds an
 * android.webkit.WebView as child 0. Its shadow records loaded URLs, reload and goBack calls, and
 * the object registered as KhcJsBridge. Bridge methods run on a separate thread as page scripts
 * do, and their main-thread effects are awaited with waitUntil. JavaScript sent to the page is
 * read from "xyz" log lines starting with "javascript:", and analytics hits from "MANAnalytics"
 * log lines starting with "hit: ". Page loads are driven by calling the client's onPageStarted and
 * onPageFinished by hand.
 */
package com.sylelio.zd.web

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.net.api.base.UserHelper
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class WebActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "13800138000"

    /** Opens a page as every screen of the app does, through WebUtils.turnToWeb. */
    private fun open(url: String, data: String? = null): WebActivity {
        WebUtils.turnToWeb(app, url, data)
        // turnToWeb starts the activity on the application, so its intent is taken from the
        // application's shadow; for an empty URL nothing is started, as emptyUrlShowsTheError
        // shows.
        return Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private val WebActivity.web get() = findViewById<WebView>(R.id.view_web)
    /**
     * The cast assumes the system WebView is the first child; its shadow gives lastLoadedUrl,
     * reloadInvocations and goBackInvocations.
     */
    private val WebActivity.system get() = shadowOf(web.getChildAt(0) as android.webkit.WebView)
    private val WebActivity.bridge get() = system.getJavascriptInterface("KhcJsBridge") as JsBridgeInterface
    private val WebActivity.rightBtn get() = findViewById<TextView>(R.id.btn_right)

    /** The page's JavaScript calls the bridge on a thread of its own. */
    private fun js(call: () -> Unit) = Thread(call).apply { start(); join() }

    /** The JavaScript functions the page was sent, in order (the activity logs each one as it sends it). */
    private fun jsSent() = ShadowLog.getLogsForTag("xyz").map { it.msg }.filter { it.startsWith("javascript:") }

    /** The hits the analytics stand-in's tracker was sent (it logs each one). */
    private fun hits() = ShadowLog.getLogsForTag("MANAnalytics").map { it.msg }.filter { it.startsWith("hit: ") }

    private fun WebActivity.loadPage(url: String) {
        // Nothing loads for real here, so the page lifecycle is played by calling the client's
        // callbacks in order.
        web.webViewClient.onPageStarted(web, url, null)
        web.webViewClient.onPageFinished(web, url)
    }

    /**
     * This runs main-looper tasks that fall due within ms, including delayed ones.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // ---- 14. Web page ----

    @Test
    fun pageOpensTheUrlWithTheAppParams() {
        loginAs(phone)
        val page = open(server.baseUrl + "page/a?x=1#top")
        // Each param goes first in the query, so the session (added last) leads.
        assertEquals(server.baseUrl + "page/a?sessionId=${UserHelper.sessionId}&ttId=android_khc_20103&x=1#top",
            page.system.lastLoadedUrl)
    }

    @Test
    fun appParamsGoBeforeTheFragmentAndASessionOnlyWhenLoggedIn() {
        // Without a login only ttId is added. The query always goes before a '#' fragment, which
        // stays at the end.
        assertEquals(server.baseUrl + "page/a?ttId=android_khc_20103#top", open(server.baseUrl + "page/a#top").system.lastLoadedUrl)
        assertEquals(server.baseUrl + "page/a?ttId=android_khc_20103", open(server.baseUrl + "page/a").system.lastLoadedUrl)
    }

    @Test
    fun emptyUrlShowsTheError() {
        // Both an empty and a null URL start nothing and show the url_error toast.
        for (url in listOf("", null)) {
            WebUtils.turnToWeb(app, url)
            assertNull(shadowOf(app).nextStartedActivity)
            assertEquals(app.getString(R.string.url_error), (ShadowToast.getLatestToast().view as TextView).text)
        }
        // A page opened with an empty URL shows the error and loads nothing.
        val page = Robolectric.buildActivity(WebActivity::class.java, WebActivity.createIntent(app, "")).setup().get()
        // Built directly with an empty URL, the page shows the error text with a reload row and
        // never calls loadUrl.
        assertEquals(listOf(app.getString(R.string.url_error), "重新加载"), texts(page.findViewById(R.id.view_status)))
        assertNull(page.system.lastLoadedUrl)
    }

    @Test
    fun telDialsKhcGoesToTheDeepLinkAndOtherLinksGetTheAppParams() {
        val page = open(server.baseUrl + "page/a")
        val client = page.web.webViewClient
        // tel: links are taken over (true) and turned into a dial intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(page.web, "tel:4000000000"))
        shadowOf(page).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals(Uri.parse("tel:4000000000"), it.data)
        }

        // The target is encoded so that it survives as the value query parameter of the deep link.
        val target = Uri.encode(server.baseUrl + "page/b")
        assertTrue(client.shouldOverrideUrlLoading(page.web, "khc://open.example/params?type=h5&value=$target"))
        val next = Robolectric.buildActivity(WebActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        // The deep link opens a new WebActivity, and its URL gets ttId like any other.
        assertEquals(server.baseUrl + "page/b?ttId=android_khc_20103", next.system.lastLoadedUrl)

        assertTrue(client.shouldOverrideUrlLoading(page.web, server.baseUrl + "page/c"))
        // A plain link without the app parameters is taken over and reloaded in this same view
        // with ttId added.
        assertEquals(server.baseUrl + "page/c?ttId=android_khc_20103", page.system.lastLoadedUrl)
        // A link that has the params already is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(page.web, server.baseUrl + "page/d?ttId=android_khc_20103"))
        // An empty URL is not taken over and loads nothing, so the last loaded URL stays page/c.
        assertFalse(client.shouldOverrideUrlLoading(page.web, ""))
        assertEquals(server.baseUrl + "page/c?ttId=android_khc_20103", page.system.lastLoadedUrl)
        // Both intents this test started were consumed earlier, so nothing else was started.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun loadErrorShowsTheErrorViewAndReloadLoadsAgain() {
        val url = server.baseUrl + "page/a"
        val page = open(url)
        // The error's description text is what the status view shows.
        page.web.webViewClient.onReceivedError(page.web, -2, "net::ERR_CONNECTION_REFUSED", url)
        assertEquals(listOf("net::ERR_CONNECTION_REFUSED", "重新加载"), texts(page.findViewById(R.id.view_status)))
        page.findViewById<View>(R.id.base_btn_error_reload).performClick()
        // Reload reloads the web view once, and a following onPageStarted shows the web view
        // again.
        assertEquals(1, page.system.reloadInvocations)
        page.web.webViewClient.onPageStarted(page.web, url, null)
        assertTrue(page.web.isShown)
    }

    @Test
    fun backGoesBackInThePageAndCloseLeavesIt() {
        val url = server.baseUrl + "page/a"
        val page = open(url)
        val close = page.findViewById<TextView>(R.id.btn_left_second)
        page.loadPage(url)
        // With no back history the close button has no icon, and back finishes the activity.
        assertNull(close.compoundDrawablesRelative[0])
        page.onBackPressed()
        assertTrue(page.isFinishing)

        val deeper = open(url)
        // Once the view can go back, back steps back in the page instead of finishing, and the
        // close button gets its icon; tapping it finishes.
        deeper.system.setCanGoBack(true)
        deeper.loadPage(server.baseUrl + "page/b")
        deeper.onBackPressed()
        assertEquals(1, deeper.system.goBackInvocations)
        assertFalse(deeper.isFinishing)
        deeper.findViewById<TextView>(R.id.btn_left_second).let {
            assertTrue(it.compoundDrawablesRelative[0] != null)
            it.performClick()
        }
        assertTrue(deeper.isFinishing)
    }

    @Test
    fun jsAlertAndConfirmAreNativeDialogs() {
        val page = open(server.baseUrl + "page/a")
        val answers = mutableListOf<String>()
        // The result records, in order, whether the dialog confirmed or cancelled.
        val result = object : JsResult {
            override fun confirm() { answers += "confirm" }
            override fun cancel() { answers += "cancel" }
        }
        val chrome = page.web.webChromeClient

        // The alert is handled natively (true), cannot be cancelled, and its OK button confirms.
        assertTrue(chrome.onJsAlert(page.web, null, "已提交", result))
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("已提交", shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            assertTrue(chrome.onJsConfirm(page.web, null, "确定取消订单？", result))
            dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("确定取消订单？", shadowOf(dialog).message)
            dialog.getButton(button).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Trace: the alert's OK gives confirm; the first confirm dialog's negative gives cancel;
        // the second dialog's positive gives confirm.
        assertEquals(listOf("confirm", "cancel", "confirm"), answers)
    }

    @Test
    fun pageDataIsSentOnceWhenLoadingEnds() {
        val url = server.baseUrl + "page/a"
        val page = open(url, "{\"id\":7}")
        val progress = page.findViewById<View>(R.id.view_progress)
        page.web.webViewClient.onPageStarted(page.web, url, null)
        // Five seconds after the page starts, the progress bar is still shown and no data is sent:
        // the data waits for the load to end.
        idleFor(5000)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(emptyList<String>(), jsSent())

        page.web.webViewClient.onPageFinished(page.web, url)
        idleFor(1500)
        assertEquals(View.GONE, progress.visibility)
        // After the finish and 1.5 s, the progress bar is hidden and getPageData is called once
        // with the data exactly as passed.
        assertEquals(listOf("javascript: getPageData({\"id\":7})"), jsSent())

        page.loadPage(url)
        idleFor(1500)
        // A second load of the same page sends nothing more, because the data is sent only once.
        assertEquals(1, jsSent().size)
        // Without data the page is sent nothing.
        val plain = open(url)
        plain.loadPage(url)
        idleFor(1500)
        assertEquals(1, jsSent().size)
    }

    @Test
    fun fileChooserAlwaysAnswersThePage() {
        val page = open(server.baseUrl + "page/a")
        val answers = mutableListOf<List<Uri?>?>()
        // The callback appends each answer, or null when the page gets none.
        val choose = { page.web.webChromeClient.onShowFileChooser(page.web, { answers += it?.toList() }, null) }

        // With no camera app, or no storage for the photo, the page is answered at once.
        assertTrue(choose())
        val camera = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        assertTrue(choose())
        // The first call finds no camera app and the second finds no mounted storage; both answer
        // the page with null at once and start nothing.
        assertEquals(listOf(null, null), answers)
        assertNull(shadowOf(page).nextStartedActivity)

        // Mounting the pictures directory lets the photo file be created, so the camera is started
        // for a result.
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!, Environment.MEDIA_MOUNTED)
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            assertTrue(choose())
            val capture = shadowOf(page).nextStartedActivityForResult
            val photo = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The photo is handed to the camera as a content URI from the app's file provider.
            assertEquals("com.sylelio.zd.android.fileprovider", photo.authority)
            shadowOf(page).receiveResult(capture.intent, result, null)
            if (result == Activity.RESULT_OK) assertEquals(listOf(photo), answers.last())
        }
        assertEquals(listOf(null, null, null), answers.take(3))
        // Trace: two early nulls plus the cancelled capture's null make three, and the OK capture
        // adds the photo, for four answers.
        assertEquals(4, answers.size)
    }

    // ---- 15. JS bridge ----

    @Test
    fun loginThenLoginCallbackWithTheSession() {
        val page = open(server.baseUrl + "page/a")
        js { page.bridge.login() }
        // login() starts LoginActivity from the bridge thread, so the test waits for the intent to
        // show up.
        waitUntil { shadowOf(page).nextStartedActivity?.component?.className == LoginActivity::class.java.name }

        loginAs(phone)
        LiveEventBus.get().with("login", Boolean::class.java).post(true)
        shadowOf(Looper.getMainLooper()).idle()
        // After logging in, the login event makes the page that asked receive loginCallback with
        // the new session.
        assertEquals(listOf("javascript: loginCallback('${UserHelper.sessionId}')"), jsSent())
        // Only a page that asked is called back, once.
        LiveEventBus.get().with("login", Boolean::class.java).post(true)
        shadowOf(Looper.getMainLooper()).idle()
        // A second login event sends nothing, because the request is answered only once.
        assertEquals(1, jsSent().size)
    }

    @Test
    fun getNativeLocationLocatesAndAnswersEachCallOnce() {
        // The permission is granted, GPS is enabled, and a last known fix is set with the current
        // time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.25
            longitude = 120.5
            time = System.currentTimeMillis()
        })
        // A failure is what the app knew last (no fix kept from an earlier test).
        LocationHelper.locationPermissionDenied()
        val page = open(server.baseUrl + "page/a")
        val answer = "javascript: setNativeLocation({\"code\":0,\"lat\":30.25,\"lng\":120.5})"

        // The page is answered with a fix located for it, and once for each call.
        js { page.bridge.getNativeLocation() }
        waitUntil { jsSent().isNotEmpty() }
        js { page.bridge.getNativeLocation() }
        waitUntil { jsSent().size >= 2 }
        // A fix located elsewhere in the app (the car tab's refresh) reaches the page once.
        LocationHelper.startLocation(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Two bridge calls and one location run started elsewhere give three identical answers
        // with code 0 and the fix's coordinates.
        assertEquals(listOf(answer, answer, answer), jsSent())
    }

    @Test
    fun setRightMenuShowsTheButtonOfItsPageAndTapCallsThePage() {
        val url = server.baseUrl + "page/a"
        val page = open(url)
        page.loadPage(url)
        // The JSON gives the button's name, its colour, the page function to call and the data
        // passed to it.
        js { page.bridge.setRightMenu("{\"btnName\":\"分享\",\"btnColor\":\"#FF0000\",\"functionName\":\"share\",\"functionData\":\"'car'\"}") }
        waitUntil { page.rightBtn.text.toString() == "分享" }
        val colour = (page.rightBtn.text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java) }
        // The colour is applied as a ForegroundColorSpan over the name; #FF0000 equals Color.RED.
        assertEquals(Color.RED, colour.single().foregroundColor)
        page.rightBtn.performClick()
        // A tap loads the function called with functionData as its argument.
        assertEquals("javascript: share('car')", page.system.lastLoadedUrl)

        // The button belongs to its page: another page has none, back on the first it returns.
        page.loadPage(server.baseUrl + "page/b")
        assertEquals("", page.rightBtn.text.toString())
        page.loadPage(url)
        assertEquals("分享", page.rightBtn.text.toString())

        // With show false the text and the click listener are removed, and the button stays empty
        // when the page loads again.
        js { page.bridge.setRightMenu("{\"show\":false}") }
        waitUntil { page.rightBtn.text.isEmpty() }
        assertFalse(page.rightBtn.hasOnClickListeners())
        page.loadPage(url)
        assertEquals("", page.rightBtn.text.toString())

        // An icon without a name, loaded from its URL.
        js { page.bridge.setRightMenu("{\"btnImgUrl\":\"${server.baseUrl}img/menu.png\",\"functionName\":\"menu\"}") }
        // The icon is fetched from the server, so this wait is given longer; with no name the text
        // stays empty.
        waitUntil(10000) { page.rightBtn.compoundDrawablesRelative[0] != null }
        assertEquals("", page.rightBtn.text.toString())
        page.rightBtn.performClick()
        // Without functionData the function is called with no argument.
        assertEquals("javascript: menu()", page.system.lastLoadedUrl)
    }

    @Test
    fun buriedPointSendsTheHit() {
        loginAs(phone)
        val page = open(server.baseUrl + "page/a")
        js { page.bridge.buriedPoint("{\"buriedPointName\":\"KHC_detail_share\",\"buriedPointArgs\":\"car\",\"buriedRefer\":\"detail\"}") }
        // A call without buriedPointName sends no hit, so only one hit is expected.
        js { page.bridge.buriedPoint("{\"buriedPointArgs\":\"nameless\"}") }
        waitUntil { hits().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idle()
        val hit = hits().single()
        // The hit carries the event name, the device id, a timestamp, the args as content, the
        // refer, and the logged-in user's phone.
        assertTrue(hit, Regex("hit: \\{eventName=KHC_detail_share, utdid=.+, timestamp=\\d+, content=car, refer=detail, phone_number=$phone}")
            .matches(hit))
    }

    @Test
    fun getUserMobileAnswersThePhone() {
        val page = open(server.baseUrl + "page/a")
        js { page.bridge.getUserMobile() }
        waitUntil { jsSent().isNotEmpty() }
        loginAs(phone)
        js { page.bridge.getUserMobile() }
        waitUntil { jsSent().size == 2 }
        // Before login the page gets getUserMobile with no argument; after login it gets the phone
        // in quotes.
        assertEquals(listOf("javascript: getUserMobile()", "javascript: getUserMobile('$phone')"), jsSent())
    }

    @Test
    fun openH5OpensANewPageWithItsDataAndCloseWebViewClosesIt() {
        val page = open(server.baseUrl + "page/a")
        // openH5 takes a JSON string, and the page it opens gets ttId added like any link.
        js { page.bridge.openH5("\"${server.baseUrl}page/b\"") }
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val b = Robolectric.buildActivity(WebActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals(server.baseUrl + "page/b?ttId=android_khc_20103", b.system.lastLoadedUrl)

        // openH5WithData opens the url and passes params to the new page as its data.
        js { page.bridge.openH5WithData("{\"url\":\"${server.baseUrl}page/c\",\"params\":{\"id\":7}}") }
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val c = Robolectric.buildActivity(WebActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals(server.baseUrl + "page/c?ttId=android_khc_20103", c.system.lastLoadedUrl)
        c.loadPage(c.system.lastLoadedUrl)
        idleFor(1500)
        // The params reach the new page through getPageData once its load ends, just like data
        // given to open.
        assertEquals(listOf("javascript: getPageData({\"id\":7})"), jsSent())

        // closeWebView finishes only the page it was called on; the page that opened it stays.
        js { c.bridge.closeWebView() }
        waitUntil { c.isFinishing }
        assertFalse(page.isFinishing)
    }
}
