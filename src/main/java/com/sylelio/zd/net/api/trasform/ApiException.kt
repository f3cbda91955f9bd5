/*
 * Converts any Throwable raised during a network call into an ApiException with a string code and
 * a user-facing message, keeping the original throwable as the cause. HTTP errors keep their
 * status as the code and get a fixed message for known statuses. Every other error is matched by
 * type and given a local code, such as "1001" for parse errors or "1006" for timeouts. Anything
 * unmatched becomes "1000". RxStreamHelper's error transformer calls handleException on upstream
 * errors.
 */
package com.sylelio.zd.net.api.trasform

import android.net.ParseException
import android.nfc.FormatException
import android.text.TextUtils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

/**
 * The msg property is separate from Throwable.message: reassigning msg later changes only the
 * property, while message keeps the value passed at construction.
 */
open class ApiException(
    val code: String,
    var msg: String?,
    t: Throwable? = null
) :Throwable(msg, t){


    companion object {
        /**
         * The branches are tested top to bottom and the first matching type wins, so a subclass
         * checked after its parent type would never be reached.
         */
        fun handleException(e: Throwable): ApiException {
            return if (e is HttpException) {

                // The status code becomes the string code (404 becomes "404"), and msg starts as
                // the response's status message.
                val exception = ApiException(e.code().toString(), e.message(), e)
                //根据服务器返回错误信息，或预先和服务器约定的错误码，在这里可以自行修改自定义的提示信息
                //服务器返回的错误信息
                when (exception.code) {
                    "302" -> exception.msg = "网络错误"
                    "401" -> exception.msg = "未授权的请求"
                    "403" -> exception.msg = "禁止访问"
                    "404" -> exception.msg = "服务器地址未找到"
                    "408" -> exception.msg = "请求超时"
                    "417" -> exception.msg = "接口处理失败"
                    "500" -> exception.msg = "服务器出错"
                    "502" -> exception.msg = "无效的请求"
                    "503" -> exception.msg = "服务器不可用"
                    "504" -> exception.msg = "网关响应超时"
                    else -> {
                    }
                }
                // For statuses not in the table, such as 400, msg is still the status message.
                // These fallbacks try the exception message, then the localized message, then a
                // generic text.
                if (TextUtils.isEmpty(exception.msg)) exception.msg = e.message!!
                if (TextUtils.isEmpty(exception.msg) && e.localizedMessage != null) {
                    exception.msg = e.localizedMessage
                }
                if (TextUtils.isEmpty(exception.msg)) {
                    exception.msg = "未知错误"
                }

                exception

            } else if (e is JSONException || e is ParseException) {
                // Both the JSON error and android.net.ParseException map to "1001".
                ApiException("1001", e.message, e)
                    .apply {
                        // Only the msg property is replaced; the throwable's message stays the
                        // original exception's message.
                        msg = "解析错误"
                    }
            } else if (e is ConnectException) {
                ApiException("1002", e.message, e)
                    .apply {
                        msg = "连接失败"
                    }

            } else if (e is SSLHandshakeException) {
                ApiException("1005", e.message, e)
                    .apply {
                        msg = "证书验证失败"
                    }
            } else if (e is CertPathValidatorException) {
                ApiException("1007", e.message, e)
                    .apply {
                        msg = "证书路径没找到"
                    }
            } else if (e is SSLPeerUnverifiedException) {
                // This uses the same "1007" code as the certificate path case, so only msg tells
                // the two apart.
                ApiException("1007", e.message, e)
                    .apply {
                        msg = "无有效的SSL证书"
                    }
            } else if (e is ConnectTimeoutException) {
                ApiException("1006", e.message, e)
                    .apply {
                        msg = "连接超时"
                    }
            } else if (e is SocketTimeoutException) {
                // Both timeout types share "1006", so callers can treat them as one case.
                ApiException("1006", e.message, e)
                    .apply {
                        msg = "连接超时"
                    }
            } else if (e is ClassCastException) {
                ApiException("1008", e.message, e)
                    .apply {
                        msg = "类型转换出错"
                    }
            } else if (e is NullPointerException) {
                //空指针
                ApiException("-100", e.message, e)
                    .apply {
                        msg = "数据有空"
                    }
            } else if (e is FormatException) {
                //数据格式异常
                ApiException("-200", e.message, e)
                    .apply {
                        msg = "服务端返回数据格式异常"
                    }
            } else if (e is UnknownHostException) {
                //网络问题
                ApiException("404", e.message, e)
                    .apply {
                        // An unknown host is reported as "404", the same code an HTTP 404 response
                        // gets, so the code alone does not separate a lookup failure from a
                        // missing path.
                        msg = "服务器地址未找到,请检查网络或Url"
                    }
            } else {
                // All types not matched above end up here.
                ApiException("1000", e.message, e)
                    .apply {
                        msg = "未知异常"
                    }
            }
        }
    }
}
