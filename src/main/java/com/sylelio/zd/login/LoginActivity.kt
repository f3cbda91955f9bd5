/*
 * Collects a phone number, opens the code-entry page for a result, and closes itself once that
 * page reports a successful login. The next button rejects an empty field, then launches
 * LoginNextActivity through createIntent with the typed text. onActivityResult finishes this page
 * only for REQUEST_NEXT with RESULT_OK, so backing out of the next page returns here. The
 * agreement line is a spannable with two clickable titles that open web pages.
 */
package com.sylelio.zd.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.base.util.hideKeyboard
import com.sylelio.zd.base.util.showKeyboard
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.web.WebUtils

/**
 * 登陆 - 电话号码输入页
 */
class LoginActivity : BaseStatusActivity() {

    override fun getContentLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.login)
        setBarMode(true)

        // 下一步
        findViewById<RoundedButton>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 手机号检查
                if (findViewById<EditText>(R.id.et_mobile).text.isEmpty()) {
                    // Only empty input is rejected; whitespace or malformed numbers go to the next
                    // page unchanged.
                    toast(getString(R.string.login_mobile_empty_hint))
                    return
                }

                // The request code lets onActivityResult recognise this launch; the phone text is
                // read from the field again here.
                startActivityForResult(LoginNextActivity.createIntent(
                    this@LoginActivity,
                    findViewById<EditText>(R.id.et_mobile).text.toString()
                ), REQUEST_NEXT)
            }
        })

        // 用户协议、隐私协议
        val privacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebUtils.turnToWeb(this@LoginActivity, PROTOCOL_PRIVACY)
            }

            // super runs first so the span keeps its base link styling, then the colour is
            // replaced and the underline removed.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF00CAF9")
                ds.isUnderlineText = false
            }
        }
        val register: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebUtils.turnToWeb(this@LoginActivity, PROTOCOL_REGISTER)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF00CAF9")
                ds.isUnderlineText = false
            }
        }
        // Each setClickSpan call comes right after the title segment it belongs to, so the call
        // order matters.
        findViewById<TextView>(R.id.tv_protocols).text = SpannableUtils.getBuilder("注册即表示您已阅读并同意")
            .append("《隐私协议》")
            .setClickSpan(privacy)
            .append("和")
            .append("《用户服务协议》")
            .setClickSpan(register)
            .create()
        // Without LinkMovementMethod a TextView does not pass touches to ClickableSpans, so the
        // titles would not respond.
        findViewById<TextView>(R.id.tv_protocols).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The keyboard opens every time the page comes to the front, including on return from the next
     * page.
     */
    override fun onResume() {
        // 显示键盘
        showKeyboard(findViewById(R.id.et_mobile))
        super.onResume()
    }

    /**
     * Hiding on pause keeps the keyboard from staying up over the next page or the web page.
     */
    override fun onPause() {
        // 关闭键盘
        hideKeyboard(findViewById(R.id.et_mobile))
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Back from the next page gives RESULT_CANCELED, so this page stays open and the number
        // can be edited.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NEXT) {
            finish()
        }
    }

    /**
     * LOGIN_TAG is the event key LoginNextActivity posts to after login; it also reads both
     * protocol addresses from here.
     */
    companion object {
        // 登录事件标识
        const val LOGIN_TAG = "login"

        // 隐私协议
        const val PROTOCOL_PRIVACY = "https://www.company.example/a/protocol/privacy"

        // 用户协议
        const val PROTOCOL_REGISTER = "https://www.company.example/a/protocol/register"

        const val REQUEST_NEXT = 101
    }
}
