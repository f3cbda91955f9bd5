/*
 * Sends an SMS code to the phone number passed in the intent, lets the user type it, and logs in.
 * onCreate requests a code at once, and the send callback starts a 60-step countdown. Handler
 * messages on the main thread drive that countdown, which keeps the resend button disabled until
 * it reaches zero. Login sends the code with the phone and stores the returned session and phone
 * in UserHelper. It then posts a login event and returns RESULT_OK so the calling page also
 * finishes. The handler queue is cleared when the page finishes or is destroyed.
 */
package com.sylelio.zd.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.base.util.hideKeyboard
import com.sylelio.zd.base.util.showKeyboard
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.net.api.submitRequest
import com.sylelio.zd.web.WebUtils
import io.reactivex.functions.Consumer

/**
 * 登陆 - 验证码发送输入页
 */
class LoginNextActivity : BaseStatusActivity() {
    // 传参：手机号
    private var phone: String = ""
    // 重发按钮倒计时
    private var countdown = 0

    override fun getContentLayoutId(): Int {
        return R.layout.activity_login_next
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra leaves phone as an empty string rather than null.
        phone = intent.getStringExtra(EXTRA_PHONE) ?: ""

        // 显示页面
        setTitle(R.string.login)
        setBarMode(true)
        // 登陆
        findViewById<RoundedButton>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                login()
            }
        })

        // 用户协议、隐私协议
        val privacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebUtils.turnToWeb(this@LoginNextActivity, LoginActivity.PROTOCOL_PRIVACY)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF00CAF9")
                ds.isUnderlineText = false
            }
        }
        val register: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebUtils.turnToWeb(this@LoginNextActivity, LoginActivity.PROTOCOL_REGISTER)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF00CAF9")
                ds.isUnderlineText = false
            }
        }
        findViewById<TextView>(R.id.tv_protocols).text = SpannableUtils.getBuilder("注册即表示您已阅读并同意")
            .append("《隐私协议》")
            .setClickSpan(privacy)
            .append("和")
            .append("《用户服务协议》")
            .setClickSpan(register)
            .create()
        findViewById<TextView>(R.id.tv_protocols).movementMethod = LinkMovementMethod.getInstance()

        // 重发
        findViewById<TextView>(R.id.btn_msg_resend).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                codeResend()
            }
        })
        // 页面显示后就请求
        codeResend()
    }

    override fun onResume() {
        // 显示键盘
        showKeyboard(findViewById(R.id.et_msg))
        super.onResume()
    }

    override fun onPause() {
        // 关闭键盘
        hideKeyboard(findViewById(R.id.et_msg))
        super.onPause()
    }

    /**
     * 重发验证码请求
     */
    private fun codeResend() {
        // Used both on create and by the resend button; the button is disabled only after a result
        // arrives and the countdown starts.
        submitRequest(
            ApiServeProvider.getApiServe().userCode(
                LoginCodeSendRequest(phone)
            ),
            object : Consumer<Boolean?> {
                // The Boolean is not inspected, so a null or false result also starts the
                // countdown.
                override fun accept(result: Boolean?) {
                    // 启动重发按钮倒计时
                    startBtnCountdown()
                }
            }
        )
    }

    /**
     * 登录请求
     */
    private fun login() {
        // 验证码检查
        val validationCode = findViewById<EditText>(R.id.et_msg).text.toString()
        // Only an empty code is rejected; length and format are not checked here.
        if (validationCode.isEmpty()) {
            toast(getString(R.string.login_msg_empty_hint))
            return
        }

        submitRequest(
            ApiServeProvider.getApiServe().userLogin(
                LoginRequest(
                    phone = phone,
                    verificationCode = validationCode
                )
            ),
            object : Consumer<LoginResponse?> {
                override fun accept(response: LoginResponse?) {
                    // A null response shows an error and keeps the page open so the user can try
                    // again.
                    if (null == response) {
                        toast(R.string.login_error)
                        return
                    }

                    // Session id and phone are taken from the response, not from the typed number.
                    UserHelper.sessionId = response.sessionId
                    UserHelper.phone = response.phone

                    // Observers must listen on the same key with the Boolean type to receive this
                    // event.
                    LiveEventBus
                        .get()
                        .with(LoginActivity.LOGIN_TAG, Boolean::class.java)
                        .post(true)

                    // The result is set before finishing so LoginActivity sees RESULT_OK for
                    // REQUEST_NEXT and closes too.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        )
    }

    /**
     * 重置重发短信后的计时器
     */
    private fun startBtnCountdown() {
        // Worked through: 60 is shown at once, then 59 and on down to 1, one per second; a second
        // after 1, the count is 0 and the button is enabled again.
        countdown = 60
        // A countdown already running stops, so only one chain of ticks runs.
        handler.removeMessages(MSG_COUNTDOWN)
        // The first tick runs synchronously, so the label changes as soon as the countdown starts.
        sendBtnCountdown()
    }

    // 倒计时异步 handler
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each MSG_COUNTDOWN message runs one more tick; messages with other what values are
        // ignored.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            if (null != msg && msg.what == MSG_COUNTDOWN) {
                sendBtnCountdown()
            }
        }
    }

    /**
     * 倒计时处理方法
     */
    private fun sendBtnCountdown() {
        // Zero is the stop condition; the count never goes below it because it is decremented only
        // after this check fails.
        if (countdown == 0) {
            // 停止计时
            findViewById<TextView>(R.id.btn_msg_resend).text =
                getString(R.string.login_msg_resend)
            findViewById<TextView>(R.id.btn_msg_resend).isEnabled = true
            return
        }

        // 开始计时
        findViewById<TextView>(R.id.btn_msg_resend).text =
            getString(R.string.login_msg_resend_enable, countdown)
        findViewById<TextView>(R.id.btn_msg_resend).isEnabled = false
        countdown -= 1
        // Each tick schedules exactly one follow-up, so removing the pending MSG_COUNTDOWN message
        // ends the chain.
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000)
    }

    override fun onStop() {
        super.onStop()

        // 完成销毁计时器
        if (isFinishing) {
            // When the page is leaving for good, such as after login or back, the ticks are
            // stopped as early as onStop.
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recreation destroys without finishing; the ticks must not outlive this page.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val EXTRA_PHONE = "phone"

        // handler message 类型
        const val MSG_COUNTDOWN = 1

        /**
         * The phone is read back in onCreate under the same EXTRA_PHONE key.
         */
        fun createIntent(context: Context, phone: String): Intent {
            val intent = Intent(context, LoginNextActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            return intent
        }
    }
}
