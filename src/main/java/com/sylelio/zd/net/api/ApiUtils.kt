/*
 * Ties Rx API calls to page hosts: each helper composes the stream with RxStreamHelper.ioToMain,
 * subscribes, and registers the subscription through the host's addDisposable. infoRequest moves a
 * status page through progress, empty, content, business-error and net-error views. submitRequest
 * wraps a submit between showLoading and dismissLoading and reports failures as toasts.
 * infoRequestWithoutStatus hands results and raw errors straight to the caller. In infoRequest and
 * submitRequest, a BusinessException whose code equals SESSION_INVALID sends the user to
 * LoginActivity.
 */
package com.sylelio.zd.net.api

import android.content.Intent
import android.widget.Toast

import com.sylelio.zd.R
import com.sylelio.zd.base.BaseActivity
import com.sylelio.zd.base.BaseFragment
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.net.api.base.BaseResponse
import com.sylelio.zd.net.api.trasform.ApiException
import com.sylelio.zd.net.api.trasform.BusinessException
import com.sylelio.zd.net.api.trasform.NonNullData
import com.sylelio.zd.net.api.trasform.RxStreamHelper

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Each read calls ApiServeProvider.getApiServe(); an extension property has no backing field, so
 * nothing is stored on the host.
 */
val BaseActivity.apiServe: ApiServe
    get() = ApiServeProvider.getApiServe()

val BaseFragment.apiServe: ApiServe
    get() = ApiServeProvider.getApiServe()

/**
 * 状态页面请求数据生命流程
 *
 */
inline fun <reified T : Any> BaseStatusActivity.infoRequest(observable: Observable<BaseResponse<T>>, onNext: Consumer<in T>) {
    // The progress view goes up before subscribing, and every path then replaces it with the
    // empty, content or an error view.
    showProgressView()
    val disposable = observable.compose(RxStreamHelper.ioToMain())
            .subscribe(Consumer {
                if (it.data == null) {
                    showEmptyView()
                } else {
                    // onNext runs before showContentView, so the content view appears already
                    // filled by the caller.
                    onNext.accept(it.data)
                    showContentView()
                }
            }, Consumer {
                // when takes the first matching branch, so a BusinessException never reaches the
                // ApiException branch; any other throwable gets the generic api_error text.
                when (it) {
                    is BusinessException -> {
                        showBusinessErrorView(it.msg)
                        // The code is a String, so it is compared with the String SESSION_INVALID, not a number.
                        if (it.code == BusinessException.SESSION_INVALID) {
                            // The page keeps showing the business error view while LoginActivity
                            // opens on top of it.
                            setNeedCallbackBeforeLogin()
                            startActivity(Intent(this@infoRequest, LoginActivity::class.java))
                        }
                    }
                    is ApiException -> {
                        showNetErrorView(it.msg)
                    }
                    else -> {
                        showNetErrorView(getString(R.string.api_error))
                    }
                }
            })
    // The subscription is not kept here; the host receives it through addDisposable.
    addDisposable(disposable)
}

/**
 * 状态页面请求数据生命流程
 *
 */
inline fun <reified T : Any> BaseStatusFragment.infoRequest(observable: Observable<BaseResponse<T>>, onNext: Consumer<in T>) {
    showProgressView()
    val disposable = observable.compose(RxStreamHelper.ioToMain())
            .subscribe(Consumer {
                if (it.data == null) {
                    showEmptyView()
                } else {
                    onNext.accept(it.data)
                    showContentView()
                }
            }, Consumer {
                when (it) {
                    is BusinessException -> {
                        showBusinessErrorView(it.msg)
                        // Same flow as the activity version, except that the login intent is built
                        // from the fragment's context.
                        if (it.code == BusinessException.SESSION_INVALID) {
                            setNeedCallbackBeforeLogin()
                            startActivity(Intent(context, LoginActivity::class.java))
                        }
                    }
                    is ApiException -> {
                        showNetErrorView(it.msg)
                    }
                    else -> {
                        showNetErrorView(getString(R.string.api_error))
                    }
                }
            })
    addDisposable(disposable)
}

/**
 * 提交请求生命流程
 *
 */
inline fun <reified T : Any> BaseActivity.submitRequest(observable: Observable<BaseResponse<T>>, onNext: Consumer<in T?>) {
    // dismissLoading is the first call in both callbacks, so the indicator goes away whether the
    // request succeeds or fails.
    showLoading()
    val disposable = observable.compose(RxStreamHelper.ioToMain())
            .subscribe(Consumer {
                dismissLoading()
                // Unlike infoRequest, this passes data to onNext without a null check; an action that
                // answers nothing gives null.
                onNext.accept(it.data)
            }, Consumer {
                dismissLoading()
                // The toast text and the login redirect are decided by separate checks, so a
                // session-invalid BusinessException both shows a toast and opens LoginActivity; no
                // setNeedCallbackBeforeLogin call is made here.
                if (it is ApiException) {
                    Toast.makeText(this@submitRequest, it.msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@submitRequest, R.string.api_error, Toast.LENGTH_SHORT).show()
                }
                if (it is BusinessException && it.code == BusinessException.SESSION_INVALID) {
                    startActivity(Intent(this@submitRequest, LoginActivity::class.java))
                }
            })
    addDisposable(disposable)
}

/**
 * 提交请求生命流程
 *
 */
inline fun <reified T : Any> BaseFragment.submitRequest(observable: Observable<BaseResponse<T>>, onNext: Consumer<in T?>) {
    // Mirrors the activity version, using the fragment's context for the toasts and the login
    // intent.
    showLoading()
    val disposable = observable.compose(RxStreamHelper.ioToMain())
            .subscribe(Consumer {
                dismissLoading()
                onNext.accept(it.data)
            }, Consumer {
                dismissLoading()
                if (it is ApiException) {
                    Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, R.string.api_error, Toast.LENGTH_SHORT).show()
                }
                if (it is BusinessException && it.code == BusinessException.SESSION_INVALID) {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            })
    addDisposable(disposable)
}

/**
 * 无状态页面请求数据生命流程
 *
 */
inline fun <reified T : Any> BaseFragment.infoRequestWithoutStatus(observable: Observable<BaseResponse<T>>, onNext: Consumer<in T>, onError: Consumer<in Throwable>) {
    // No status views or loading indicator are shown, and errors reach onError unchanged,
    // session-invalid ones included, so the caller decides how to react.
    val disposable = observable.compose(RxStreamHelper.ioToMain())
            .subscribe(Consumer {
                // data goes to onNext without the null check that infoRequest makes before
                // choosing the empty view.
                onNext.accept(it.data)
            }, Consumer {
                onError.accept(it)
            })
    addDisposable(disposable)
}
