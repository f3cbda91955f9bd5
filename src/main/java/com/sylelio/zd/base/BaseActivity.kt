/*
 * Base activity that gives subclasses a lazily built progress dialog, a CompositeDisposable
 * disposed in onDestroy, and a one-shot hook that runs after login. A subclass calls
 * setNeedCallbackBeforeLogin before it starts login. When a LOGIN_TAG event later arrives on the
 * event bus, callbackAfterLogin runs once and the flag resets.
 */
package com.sylelio.zd.base

import android.os.Bundle

import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.base.dialog.ProgressDialog
import com.sylelio.zd.login.LoginActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * 带进度条的对话框
     */
    private val loadingDialog by lazy { ProgressDialog(this) }
    private val disposables = CompositeDisposable()

    /**
     * Set by setNeedCallbackBeforeLogin and cleared by the observer before it calls
     * callbackAfterLogin, so a second login event does not repeat the callback.
     */
    private var needCallbackAfterLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LiveEventBus
            .get()
            .with(LoginActivity.LOGIN_TAG, Boolean::class.java)
            .observe(this, Observer {
                if (needCallbackAfterLogin) {
                    needCallbackAfterLogin = false
                    callbackAfterLogin()
                }
            })
    }

    override fun onDestroy() {
        // Disposing cancels every subscription added through addDisposable; RxJava disposes any
        // later addition at once.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * 标记登录成功后需要回调一次
     */
    fun setNeedCallbackBeforeLogin() {
        this.needCallbackAfterLogin = true
    }

    /**
     * 登录成功的回调函数
     */
    open fun callbackAfterLogin() {

    }

    /**
     * 默认显示加载的Loading框
     */
    fun showLoading(content: String? = null) {
        loadingDialog.setContent(content)
        loadingDialog.show()
    }

    fun dismissLoading() {
        loadingDialog.dismiss()
    }

    @UiThread
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
