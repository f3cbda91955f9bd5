/*
 * Appends and strips the app's URL parameters. turnToWeb opens WebActivity after addAppParam has
 * added ttId to the query, plus sessionId when logged in. WebActivity uses addAppParam the same
 * way for links it intercepts, and removeParams takes both names back out.
 */
package com.sylelio.zd.web

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.sylelio.zd.R
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.net.api.base.UserHelper

class WebUtils {
    companion object {
        private const val PATH_SESSION_ID = "sessionId"
        const val PATH_TTID_ID = "ttId"

        /**
         * An empty or null URL shows a toast instead of opening a page.
         */
        fun turnToWeb(context: Context, originUrl: String?, data: String? = null) {
            Log.i("xyz", "init url: $originUrl")
            if (!TextUtils.isEmpty(originUrl)) {
                context.startActivity(WebActivity.createIntent(context, addAppParam(originUrl!!), data))
            } else {
                context.toast(R.string.url_error)
            }
        }

        /**
         * sessionId is added after ttId, so it ends up first: x?a=1 becomes x?ttId=T&a=1, then
         * x?sessionId=S&ttId=T&a=1.
         */
        fun addAppParam(originUrl: String): String {
            var url = originUrl
            url = addParams(url, PATH_TTID_ID, UserHelper.ttid)
            if (!TextUtils.isEmpty(UserHelper.sessionId)) {
                url = addParams(url, PATH_SESSION_ID, UserHelper.sessionId!!)
            }
            return url
        }

        /**
         * 增加URL参数
         * @param url URL地址
         * @param paramName 参数名称(不需要encode)
         * @param paramContent 参数值(不需要encode)
         * @return 最终地址
         */
        private fun addParams(url: String, paramName: String, paramContent: String): String {
            // The new pair goes right after the query's '?', or before '#' when there is no query.
            // For example, a/b?c=1#f gives a/b?n=v&c=1#f, a/b#f gives a/b?n=v#f, and a/b gives
            // a/b?n=v. Names and values are appended without encoding.
            val result = StringBuilder()
            val indexForQuestionMark = url.indexOf('?')
            val indexForSharp = url.indexOf('#')
            // A '?' after the '#' belongs to the fragment, not the query.
            if (indexForQuestionMark >= 0 && (indexForSharp < 0 || indexForQuestionMark < indexForSharp)) {
                result.append(url, 0, indexForQuestionMark + 1).append(paramName).append("=").append(paramContent).append("&")
                    .append(url, indexForQuestionMark + 1, url.length)
            } else {
                if (indexForSharp >= 0) {
                    result.append(url, 0, indexForSharp)
                        .append("?").append(paramName).append("=").append(paramContent).append(url, indexForSharp, url.length)
                } else {
                    result.append(url).append("?").append(paramName).append("=").append(paramContent)
                }
            }
            return result.toString()
        }

        fun removeParams(url: String?): String? {
            // Empty or null URLs come back unchanged.
            return if (TextUtils.isEmpty(url)) {
                url
            } else removeParams(url!!, arrayOf(PATH_TTID_ID, PATH_SESSION_ID))
        }

        /**
         * 移除URL的参数
         *
         * @param originUrl 原始地址
         * @param params    参数名
         * @return 最终地址
         */
        private fun removeParams(originUrl: String, params: Array<String>): String {
            // Builds an alternation of the names followed by =[^&#]*&? and matches it only right
            // after '?' or '&', so each pair and its trailing '&' vanish. For example,
            // x?sessionId=S&ttId=T&a=1 becomes x?a=1, while x?a=1&ttId=T leaves x?a=1&, which the
            // next step trims.
            val regex = StringBuilder()
            regex.append("(")
            for (param in params) {
                regex.append(param).append("|")
            }
            regex.deleteCharAt(regex.length - 1)
            regex.append(")")
            regex.append("=[^&#]*&?")
            var result = originUrl.replace(("(?<=[\\?&])" + regex).toRegex(), "")
            // 删除末尾残留的?或&
            result = result.replace("(\\?|&+)$".toRegex(), "")
            // 删除#前残留的?
            result = result.replace("(\\?#)".toRegex(), "#")
            return result
        }
    }
}
