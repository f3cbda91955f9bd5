package com.sylelio.zd.login

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.UserHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private val phone = "13800000009"

    private fun next(): LoginNextActivity =
        Robolectric.buildActivity(LoginNextActivity::class.java, LoginNextActivity.createIntent(context(), phone)).setup().get()

    private fun context() = org.robolectric.RuntimeEnvironment.getApplication()

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun phoneThenCodeLogsInStoresTheSessionAndClosesBothPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btn_next)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        login.findViewById<EditText>(R.id.et_mobile).setText(phone)
        login.click(R.id.btn_next)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginNextActivity::class.java.name, started.intent.component!!.className)

        val next = Robolectric.buildActivity(LoginNextActivity::class.java, started.intent).setup().get()
        waitUntil { server.lastCode(phone) != null && !next.findViewById<TextView>(R.id.btn_msg_resend).isEnabled }
        val events = ArrayList<Boolean>()
        LiveEventBus.get().with(LoginActivity.LOGIN_TAG, Boolean::class.java).observe(login, Observer { events.add(it) })

        next.findViewById<EditText>(R.id.et_msg).setText(server.lastCode(phone))
        next.click(R.id.btn_login)
        waitUntil { next.isFinishing }
        assertEquals(phone, UserHelper.phone)
        assertEquals(phone, ApiServeProvider.getApiServe().userHomePage(BaseRequest()).blockingFirst().data!!.phone)
        assertEquals(listOf(true), events)
        assertEquals(Activity.RESULT_OK, shadowOf(next).resultCode)
        shadowOf(login).receiveResult(started.intent, shadowOf(next).resultCode, null)
        assertTrue(login.isFinishing)
    }
}
