package com.sylelio.zd.web

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseFragment
import com.sylelio.zd.base.dialog.ShareFeedBottomDialog
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.main.source.data.SourceFilterFromWeb
import com.sylelio.zd.net.api.base.UserHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.sylelio.zd.latestToast

class SchemeHelperTest : AppTest() {

    /**
     * This is a getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens MainActivity with khc://open.example/params?<query>, as the splash forwards it. */
    private fun deepLink(vararg query: Pair<String, String>): ActivityController<MainActivity> {
        // appendQueryParameter encodes each value, so a URL value with its own '?', '#' or '&'
        // arrives whole.
        val uri = Uri.parse("khc://open.example/params").buildUpon()
            .apply { query.forEach { appendQueryParameter(it.first, it.second) } }.build()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup()
    }

    /** The activities started so far, oldest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The shares handed to WeChat so far. */
    private fun sentToWeChat(): List<SendMessageToWX.Req> = started()
        .filter { it.component?.className == "com.tencent.mm.plugin.base.stub.WXEntryActivity" }
        .map { SendMessageToWX.Req().apply { fromBundle(it.extras) } }

    /**
     * Every share in these tests is a web page; any other media object would make this cast throw.
     */
    private val SendMessageToWX.Req.url get() = (message.mediaObject as WXWebpageObject).webpageUrl

    private fun installWeChat() {
        val pm = shadowOf(app.packageManager)
        // Registering the package is what lets the share go through;
        // shareWebWithoutWeChatShowsTheHint leaves it out and gets the hint.
        pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Without INTERNET the SDK hands the share on at once instead of first asking its own
        // server about the link.
        pm.getInternalMutablePackageInfo(app.packageName).apply {
            requestedPermissions = requestedPermissions.filter { it != Manifest.permission.INTERNET }.toTypedArray()
        }
    }

    @Test
    fun h5OpensTheWebPageWithTheAppParameters() {
        // Logging in is what adds a sessionId parameter; without it only ttId is added.
        loginAs("13800000001")
        deepLink("type" to "h5", "value" to "${server.baseUrl}page/a?id=5")
        val web = started().single { it.component?.className == WebActivity::class.java.name }
        // The app parameters come first with sessionId leading, and the page's own id=5 keeps its
        // place after them.
        assertEquals("${server.baseUrl}page/a?sessionId=${UserHelper.sessionId}&ttId=android_khc_20103&id=5", web.getStringExtra("url"))

        // A '?' after the '#' is the page's own route: the parameters go before the '#'.
        deepLink("type" to "h5", "value" to "${server.baseUrl}page/a#/car?id=5")
        assertEquals("${server.baseUrl}page/a?sessionId=${UserHelper.sessionId}&ttId=android_khc_20103#/car?id=5",
            started().single { it.component?.className == WebActivity::class.java.name }.getStringExtra("url"))

        // No value: the URL error hint instead of a page.
        deepLink("type" to "h5")
        // Earlier intents were drained by started(), so finding no WebActivity here means the link
        // without a value opened nothing.
        assertTrue(started().none { it.component?.className == WebActivity::class.java.name })
        assertEquals("链接地址错误", latestToast())
    }

    @Test
    fun shareWebToChatRegistersAndSendsToWeChat() {
        installWeChat()
        deepLink("type" to "shareWeb", "value" to "${server.baseUrl}page/a", "wx_type" to ShareInfo.TYPE_CHAT,
            "title" to "好车", "message" to "来看看")
        // The SDK registers the app with WeChat by broadcast before sending; the register content
        // carries the configured app id.
        val register = shadowOf(app).broadcastIntents.single { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" }
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register.getStringExtra("_mmessage_content"))
        val req = sentToWeChat().single()
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("${server.baseUrl}page/a", req.url)
        assertEquals("好车", req.message.title)
        assertEquals("来看看", req.message.description)
        // A thumbnail is set even though the link passed no thumb.
        assertNotNull(req.message.thumbData)
    }

    @Test
    fun shareWebToTimelineLoadsTheThumbFirst() {
        installWeChat()
        deepLink("type" to "shareWeb", "value" to "${server.baseUrl}page/b", "wx_type" to ShareInfo.TYPE_TIMELINE,
            "thumb" to "${server.baseUrl}img/thumb.png")
        val sent = ArrayList<SendMessageToWX.Req>()
        // The thumb is fetched from the server before sending, so the share arrives late. Since
        // each started() call drains the queue, the results are collected across polls instead of
        // read once.
        waitUntil { sent.addAll(sentToWeChat()); sent.isNotEmpty() }
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.single().scene)
        // The wx_type decides the scene, here the timeline.
        assertEquals("${server.baseUrl}page/b", sent.single().url)
        // No title given: the default one.
        assertEquals("开好车", sent.single().message.title)
    }

    @Test
    fun shareWebWithoutSceneOpensTheSheetWhichStripsTheSession() {
        installWeChat()
        deepLink("type" to "shareWeb", "value" to "${server.baseUrl}page/c?from=app&id=5&sessionId=abc", "title" to "好车")
        // Without wx_type nothing is sent yet; a ShareFeedBottomDialog is shown instead, with a
        // header, two targets and cancel.
        val sheet = ShadowDialog.getShownDialogs().filterIsInstance<ShareFeedBottomDialog>().single()
        assertTrue(sheet.isShowing)
        assertEquals(listOf("分享到", "微信好友", "朋友圈", "取消"), texts(sheet.window!!.decorView))
        assertTrue(sentToWeChat().isEmpty())

        sheet.findViewById<TextView>(R.id.header_share_pyq_tv).performClick()
        val req = sentToWeChat().single()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        // Trace: from page/c?from=app&id=5&sessionId=abc, both from=app and sessionId=abc are
        // removed, leaving page/c?id=5.
        assertEquals("${server.baseUrl}page/c?id=5", req.url)
        assertEquals("好车", req.message.title)
        // Picking a target sends the share and closes the sheet.
        assertFalse(sheet.isShowing)
    }

    @Test
    fun shareWebWithoutWeChatShowsTheHint() {
        // WeChat is not installed in this test, so the link shows the hint toast and sends
        // nothing.
        deepLink("type" to "shareWeb", "value" to "${server.baseUrl}page/a", "wx_type" to ShareInfo.TYPE_CHAT)
        assertEquals("您还未安装微信", latestToast())
        assertTrue(sentToWeChat().isEmpty())
    }

    @Test
    fun pickCarListPostsTheFilterAndOpensTheCarTab() {
        val controller = deepLink("type" to "PickCarList",
            "value" to """{"type":1,"param":{"brand":"宝马","provinceCityString":"浙江省,杭州市"}}""")
        val main = controller.get()
        val open = started().single { it.component?.className == MainActivity::class.java.name }
        // The link makes MainActivity start itself again; delivering that intent to the same
        // instance through newIntent is what switches it to the source tab.
        controller.newIntent(open)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().filter { !it.isHidden }
        // Only the source tab's fragment is left visible.
        assertEquals(listOf(MainActivity.TAG_SOURCE), shown.map { it.tag })

        var filter: SourceFilterFromWeb? = null
        LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST, SourceFilterFromWeb::class.java)
            .observeSticky(main, Observer { filter = it })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, filter!!.type)
        assertEquals("宝马", filter!!.param!!.brand)
        assertEquals("浙江省,杭州市", filter!!.param!!.provinceCityString)
    }
}
