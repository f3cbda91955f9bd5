/*
 * Asks the server for update records at launch, then either moves on to the main screen or shows a
 * dialog that cannot be dismissed. onCreate calls checkUpdate, whose Rx chain is composed with
 * RxStreamHelper.ioToMain() and registered through addDisposable. Android records (platform 2)
 * whose packed version is above 20103 set the dialog's message and force flag. A failed request
 * shows a retry dialog instead. Each path ends in start(), finish(), another checkUpdate, or
 * opening the store page.
 */
package com.sylelio.zd.splash

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.baidu.mobstat.StatService
import com.sylelio.zd.base.BaseActivity
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.net.api.getApiServe
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.trasform.RxStreamHelper

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkUpdate()
    }

    private fun checkUpdate() {
        val subscribe = getApiServe().checkUpdate(BaseRequest())
                .compose(RxStreamHelper.ioToMain())
                .subscribe({
                    // These three are overwritten by every matching record, so the last newer
                    // Android record in list order sets the message and force flag.
                    var message = ""
                    var isFound = false
                    var forceUpdate = false
                    // platform 2 is Android
                    it.data?.filter { it.platform == 2 }
                            ?.forEach { updateInfo: UpdateInfo ->
                                updateInfo.version
                                        ?.split(".")
                                        ?.map { v -> v.toInt() }
                                        // each version segment takes two decimal digits, 2.1.3 -> 20103
                                        ?.fold(0) { acc, i -> (acc * 100) + i }
                                        ?.takeIf { i -> i > 20103 }
                                        ?.let {
                                            // Example: "2.2.0" packs to 20200, which is above
                                            // 20103 and matches; "2.1.3" packs to exactly 20103
                                            // and is skipped. toInt throws NumberFormatException
                                            // on a segment that is not a number.
                                            message = updateInfo.title ?: ""
                                            forceUpdate = updateInfo.forcedUpdate ?: false
                                            isFound = true
                                        }
                            }
                    // A null data list or no newer Android record skips the dialog and enters the
                    // app directly.
                    if (isFound) {
                        (AlertDialog.Builder(this)
                                .setTitle("有新版本可升级")
                                .setMessage(message)
                                .setPositiveButton("马上更新") { _, _ ->
                                    // An update that is not forced enters the app under the store
                                    // page, so coming back from it goes on.
                                    if (!forceUpdate) start()
                                    // For a forced update only the store page opens; start() is
                                    // not called, so the app is not entered.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.sylelio.zd")))
                                }
                                .setNegativeButton(SpannableUtils.Builder(if (forceUpdate) {
                                    "退出"
                                } else {
                                    "暂不更新"
                                })
                                        .setForegroundColor(Color.parseColor("#AFAFAF"))
                                        .create(), if (forceUpdate) {
                                    // A forced update offers only exit on the negative button,
                                    // which closes the splash without entering the app.
                                    DialogInterface.OnClickListener { _, _ ->
                                        finish()
                                    }
                                } else {
                                    // A non-forced update can be declined, which continues into
                                    // the app as if no update existed.
                                    DialogInterface.OnClickListener { _, _ ->
                                        start()
                                    }
                                })
                                .create())
                                .apply {
                                    // With both flags off, neither Back nor an outside tap closes
                                    // the dialog, so the user must pick one of its buttons.
                                    setCanceledOnTouchOutside(false)
                                    setCancelable(false)
                                }
                                .show()
                    } else {
                        start()
                    }
                }, {
                    (AlertDialog.Builder(this)
                            .setTitle("检查更新失败")
                            .setMessage(it.message)
                            .setPositiveButton("重试") { _, _ ->
                                checkUpdate()
                            }
                            .setNegativeButton("取消") { _, _ ->
                                finish()
                            }
                            .create())
                            .apply {
                                // The error dialog is locked the same way; retry runs checkUpdate
                                // again, which registers a new subscription.
                                setCanceledOnTouchOutside(false)
                                setCancelable(false)
                            }
                            .show()
                })
        addDisposable(subscribe)
    }

    private fun start() {
        // Analytics start only here, once the user is actually entering the main screen.
        StatService.start(this)
        val intent = Intent(this, MainActivity::class.java)
        // Copies the launch Intent's data Uri so a link that opened the app reaches MainActivity.
        intent.data = this.intent.data
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }
}
