/*
 * Exercises login across two pages. LoginActivity rejects an empty phone, then starts
 * LoginNextActivity for a result. That page requests a code, counts down its resend button, and
 * rejects an empty code before asking the server and a wrong one after. On success it stores the
 * session, posts true on LOGIN_TAG and finishes with RESULT_OK, which closes LoginActivity.
 * AskingPage shows the other way in: a request made with an ended session opens login, and the
 * page gets callbackAfterLogin once.
 */
package com.sylelio.zd.login

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.net.api.infoRequest
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.since
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.sylelio.zd.latestToast

class LoginActivityTest : AppTest() {

    private val phone = "13800000009"

    /**
     * Opens the code page straight from its createIntent, skipping the phone page.
     */
    private fun next(): LoginNextActivity =
        Robolectric.buildActivity(LoginNextActivity::class.java, LoginNextActivity.createIntent(RuntimeEnvironment.getApplication(), phone)).setup().get()

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun phoneThenCodeLogsInStoresTheSessionAndClosesBothPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btn_next)
        assertEquals("请输入手机号", latestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        login.findViewById<EditText>(R.id.et_mobile).setText(phone)
        login.click(R.id.btn_next)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginNextActivity::class.java.name, started.intent.component!!.className)

        val next = Robolectric.buildActivity(LoginNextActivity::class.java, started.intent).setup().get()
        // The resend button turns disabled once the countdown starts, which is taken as the code
        // having been sent, so lastCode has a value.
        waitUntil { !next.findViewById<TextView>(R.id.btn_msg_resend).isEnabled }
        val events = ArrayList<Boolean>()
        LiveEventBus.get().with(LoginActivity.LOGIN_TAG, Boolean::class.java).observe(login, Observer { events.add(it) })

        next.findViewById<EditText>(R.id.et_msg).setText(server.lastCode(phone))
        next.click(R.id.btn_login)
        waitUntil { next.isFinishing }
        assertEquals(phone, UserHelper.phone)
        assertEquals(phone, ApiServeProvider.getApiServe().userHomePage(BaseRequest()).blockingFirst().data!!.phone)
        // A single true in the list means exactly one login event was posted while login was
        // observing.
        assertEquals(listOf(true), events)
        assertEquals(Activity.RESULT_OK, shadowOf(next).resultCode)
        // Robolectric does not pass results between activities that were built separately, so the
        // result is handed to login by hand.
        shadowOf(login).receiveResult(started.intent, shadowOf(next).resultCode, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun resendCountsDownAndTheCodeIsCheckedHereAndOnTheServer() {
        // Requests made before this mark are left out of the counts that asked makes.
        val mark = server.requests.lastOrNull()
        fun asked(path: String) = server.since(mark, "a/user/v1/$path.json").size
        val next = next()
        val resend = next.findViewById<TextView>(R.id.btn_msg_resend)
        waitUntil { asked("code") == 1 && resend.text == "60s后重发" }
        assertFalse(resend.isEnabled)
        // Each second of looper time takes one off the label: 60s, then 59s after the first
        // second, 1s after 58 more, and the 60th second brings 重新发送 with the button enabled again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("59s后重发", resend.text)
        repeat(58) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertEquals("1s后重发", resend.text)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("重新发送", resend.text)
        assertTrue(resend.isEnabled)
        resend.performClick()
        waitUntil { asked("code") == 2 && resend.text == "60s后重发" }

        next.click(R.id.btn_login)
        assertEquals("请输入验证码", latestToast())
        // The empty code is refused on the page, so no login request is sent.
        assertEquals(0, asked("login"))
        // Chooses a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        next.findViewById<EditText>(R.id.et_msg).setText(if (server.lastCode(phone) == "000000") "111111" else "000000")
        next.click(R.id.btn_login)
        waitUntil { latestToast() == "验证码错误" }
        assertNull(UserHelper.sessionId)
        assertFalse(next.isFinishing)
    }

    /** A page that asks for the user's data, as the app's status pages do. */
    class AskingPage : BaseStatusActivity() {
        /**
         * Counted so the test can see that the callback arrives once and not again on a later
         * login event.
         */
        var callbacks = 0

        override fun getContentLayoutId() = R.layout.include_empty

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The consumer does nothing; only the ended-session answer to this request matters
            // here.
            infoRequest(ApiServeProvider.getApiServe().userHomePage(BaseRequest()), Consumer {})
        }

        override fun callbackAfterLogin() {
            callbacks++
        }
    }

    @Test
    fun anEndedSessionOpensLoginAndThePageThatAskedGetsItsCallbackOnce() {
        UserHelper.sessionId = "ended"
        val page = Robolectric.buildActivity(AskingPage::class.java).setup().get()
        waitUntil { texts(page.window.decorView).contains("登录已失效，请重新登录") }
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        val next = next()
        waitUntil { !next.findViewById<TextView>(R.id.btn_msg_resend).isEnabled }
        next.findViewById<EditText>(R.id.et_msg).setText(server.lastCode(phone))
        next.click(R.id.btn_login)
        waitUntil { next.isFinishing }
        assertEquals(1, page.callbacks)
        // A second true posted by hand leaves the count at one, so the page answers only the login
        // it asked for.
        LiveEventBus.get().with(LoginActivity.LOGIN_TAG, Boolean::class.java).post(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, page.callbacks)
    }
}
