/*
 * Turns a stream of BaseResponse<T> into a stream of NonNullData<T>. errorCompose first converts
 * upstream errors with handleException. It then unwraps each response: a successful one emits its
 * data wrapped, and an unsuccessful one fails the stream with a BusinessException. ioToMain adds
 * that step, subscribes on the IO scheduler and delivers on the main thread.
 */
package com.sylelio.zd.net.api.trasform

import com.sylelio.zd.net.api.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * 1.io线程转换到主线程
 * 2.把statusCode以及errorCode解析, 生成NonNullData对象
 */
class RxStreamHelper {

    companion object {

        fun <T> ioToMain(): ObservableTransformer<BaseResponse<T>, NonNullData<T>> {
            // observeOn comes after compose, so results and both kinds of error reach subscribers
            // on the main thread.
            return ObservableTransformer { upstream ->
                upstream
                    .compose(errorCompose<T>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }


        fun <T> errorCompose():
                ObservableTransformer<BaseResponse<T>, NonNullData<T>> {
            return ObservableTransformer { upstream ->
                upstream.onErrorResumeNext(Function<Throwable, ObservableSource<out BaseResponse<T>>> { throwable ->
                    (throwable as java.lang.Throwable).printStackTrace()
                    // onErrorResumeNext sits before flatMap, so the BusinessException raised below
                    // is not passed through handleException.
                    Observable.error(ApiException.handleException(throwable))
                }).flatMap { response ->
                    if (response.success) {
                        // 仅用来判断 data是否为null而已
                        Observable.just(NonNullData(response.data))
                    } else {
                        // The code and message come from the response as they are, so a subscriber
                        // can compare code against SESSION_INVALID.
                        Observable.error<NonNullData<T>>(
                            BusinessException(
                                response.code,
                                response.message
                            )
                        )
                    }
                }
            }
        }
    }
}
