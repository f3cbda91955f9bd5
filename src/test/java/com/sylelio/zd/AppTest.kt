package com.sylelio.zd

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.base.helper.CustomPhoneHelper
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.base.helper.PreferenceHelper
import com.sylelio.zd.login.LoginCodeSendRequest
import com.sylelio.zd.login.LoginRequest
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.stubserver.StubServer
import java.io.File
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: the app runs under Robolectric against the API replacement from stubs/server,
 * started once in this JVM, with the app pointed at it before its Retrofit is built.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer().start().also { System.setProperty("zd.api.baseUrl", it.baseUrl) }
        }
    }

    /**
     * The server, the preferences, the session, the event bus, the kept location fix and service
     * number start each test afresh: the objects that hold them outlive a test.
     */
    @Before
    fun reset() {
        server.failing = emptySet()
        server.onRequest = {}
        server.load(StubServer.DEFAULT_CATALOGUE)
        (field(PreferenceHelper, "sharePreferences") as SharedPreferences).edit().clear().commit()
        UserHelper.sessionId = null
        UserHelper.phone = null
        (field(LiveEventBus.get(), "channels") as MutableMap<*, *>).clear()
        LocationHelper::class.java.getDeclaredField("locationInfo").apply { isAccessible = true }.set(LocationHelper, null)
        CustomPhoneHelper.phone = null
    }

    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** Runs the main looper until [done] holds; answers arrive from the io threads. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(10)
        }
    }

    /** Serves a changed copy of the catalogue until the next test. */
    fun editCatalogue(edit: (JsonObject) -> Unit) {
        val json = JsonParser.parseString(StubServer.DEFAULT_CATALOGUE.readText()).asJsonObject.also(edit)
        val file = File.createTempFile("catalogue", ".json").apply { deleteOnExit(); writeText(json.toString()) }
        server.load(file)
    }

    /** Logs [phone] in with the server's SMS code and keeps the session as the app does. */
    fun loginAs(phone: String) {
        val api = ApiServeProvider.getApiServe()
        api.userCode(LoginCodeSendRequest(phone)).blockingFirst()
        val login = api.userLogin(LoginRequest(phone, server.lastCode(phone)!!)).blockingFirst().data!!
        UserHelper.sessionId = login.sessionId
        UserHelper.phone = login.phone
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the row, chip or button that shows [text] under [root], as a finger on it would. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View = find(root) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }
}

/** Lays the list out on a 1080x1920 screen, so that its rows exist as the screen shows them. */
fun RecyclerView.laidOut() = apply {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** The requests to [path] that reached the server after [mark], a request seen before (the server keeps the last 100). */
fun StubServer.since(mark: StubServer.Request?, path: String) =
    requests.let { r -> r.drop(r.indexOfFirst { it === mark } + 1) }.filter { it.path == path }

/** The text of the latest toast, a plain one or one of the app's own, which carry their own TextView. */
fun latestToast(): String? =
    ShadowToast.getTextOfLatestToast() ?: (ShadowToast.getLatestToast()?.view as TextView?)?.text?.toString()
