/*
 * Base fragment that matches the activity base: a lazy progress dialog, disposables disposed in
 * onDestroy, and a one-shot callback after a LOGIN_TAG event. It also turns resume and show/hide
 * changes into one supportVisible hook, so subclasses can refresh whenever the user can see them.
 */
package com.sylelio.zd.base

import android.os.Bundle

import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.base.dialog.ProgressDialog
import com.sylelio.zd.login.LoginActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * fragment基类
 */
abstract class BaseFragment : Fragment() {
    /**
     * The dialog is built from context on the first showLoading or dismissLoading call. That call
     * must happen while the fragment is attached, or context!! throws.
     */
    private val loadingDialog by lazy { ProgressDialog(context!!) }
    private val disposables = CompositeDisposable()

    var fTag: String? = null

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

    override fun onResume() {
        super.onResume()
        // A fragment hidden by a hide transaction still resumes along with its host, so this check
        // keeps supportVisible from running while it is hidden.
        if (!isHidden) {
            supportVisible()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Covers show transactions, which do not resume the fragment again, so supportVisible can
        // run several times in one lifecycle.
        if (!hidden)
            supportVisible()
    }

    /**
     * 当fragment处于可见的时候执行的操作
     */
    open fun supportVisible() {
        // do nothing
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
