package com.sylelio.zd

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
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

    /** The server, the session and the event bus start each test afresh (objects outlive a test). */
    @Before
    fun reset() {
        server.failing = emptySet()
        server.load(StubServer.DEFAULT_CATALOGUE)
        UserHelper.sessionId = null
        UserHelper.phone = null
        (LiveEventBus::class.java.getDeclaredField("channels").apply { isAccessible = true }
            .get(LiveEventBus.get()) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper until [done] holds; answers arrive from the io threads. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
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
}
