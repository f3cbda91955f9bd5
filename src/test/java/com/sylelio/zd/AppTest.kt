package com.sylelio.zd

import android.os.Looper
import com.sylelio.zd.stubserver.StubServer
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

    @Before
    fun resetServer() {
        server.failing = emptySet()
        server.load(StubServer.DEFAULT_CATALOGUE)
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
}
