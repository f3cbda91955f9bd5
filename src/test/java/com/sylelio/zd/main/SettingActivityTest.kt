/*
 * Checks two settings rows, each behind a confirming dialog. 清除缓存 empties Glide's disk cache, but
 * only on the positive answer. 退出登录 sends logout with the current session, clears UserHelper's
 * session and phone, posts false on the login key and finishes. When logged out, 退出登录 only toasts,
 * and a failed logout keeps the user logged in.
 */
package com.sylelio.zd.main

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.latestToast
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.laidOut
import com.sylelio.zd.since
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class SettingActivityTest : AppTest() {

    private val logout = "a/user/v1/logout.json"

    private fun open(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** Taps the settings row that shows [title] and returns the dialog it opened, if any. */
    private fun SettingActivity.tap(title: String): AlertDialog? {
        val rv = findViewById<RecyclerView>(R.id.rv_setting).laidOut()
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it) == listOf(title) }.performClick()
        // Returns Robolectric's latest dialog, or null when none has been shown in this test.
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    @Test
    fun wipeCacheAsksThenEmptiesGlidesDiskCache() {
        // Resets Glide so that its instance is built again for this test.
        Glide.tearDown()
        val settings = open()
        // A file written into Glide's photo cache directory, which clearing the cache must delete.
        val cached = File(Glide.getPhotoCacheDir(settings), "entry.0").apply { writeText("image") }

        settings.tap("清除缓存")!!.apply {
            assertEquals("确定清除缓存吗？", shadowOf(this).message)
            getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        // The negative answer leaves the cache alone.
        assertTrue(cached.exists())

        settings.tap("清除缓存")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The clearing finishes later, so the test polls for the file's removal.
        waitUntil { !cached.exists() }
    }

    @Test
    fun logoutAsksThenEndsTheSessionOnTheServerAndHere() {
        loginAs("13800000001")
        val session = UserHelper.sessionId
        val settings = open()
        val events = ArrayList<Boolean>()
        LiveEventBus.get().with("login", Boolean::class.java).observe(settings, Observer { events.add(it) })

        settings.tap("退出登录")!!.apply {
            assertEquals("确定退出登录吗？", shadowOf(this).message)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitUntil { settings.isFinishing }
        assertEquals(session, server.lastRequest(logout)!!.sessionId)
        assertNull(UserHelper.sessionId)
        assertNull(UserHelper.phone)
        // A single false means the logout event was posted once.
        assertEquals(listOf(false), events)

        UserHelper.sessionId = session
        // The old session now gets code 511 from the server, which shows it was ended there and
        // not only on the device.
        assertEquals("511", ApiServeProvider.getApiServe().userHomePage(BaseRequest()).blockingFirst().code)
    }

    @Test
    fun logoutWhenLoggedOutOnlyHintsAndAFailedOneKeepsTheSession() {
        val mark = server.requests.lastOrNull()
        var settings = open()
        assertNull(settings.tap("退出登录"))
        assertEquals("您还未登录", latestToast())
        // No logout request was sent after the mark.
        assertEquals(emptyList<Any>(), server.since(mark, logout))

        loginAs("13800000001")
        server.failing = setOf(logout)
        settings = open()
        settings.tap("退出登录")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { latestToast() == "服务器出错" }
        assertFalse(settings.isFinishing)
        // The failed logout keeps the page open and the stored phone.
        assertEquals("13800000001", UserHelper.phone)
    }

    /**
     * Narrows Robolectric's shadowOf to AlertDialog, so the tests can read the dialog's message.
     */
    private fun shadowOf(dialog: AlertDialog): ShadowAlertDialog = org.robolectric.Shadows.shadowOf(dialog)
}
