/*
 * Recognises in-app jump links by a fixed prefix and dispatches them by their type query
 * parameter. WebActivity checks isSchemeJump in shouldOverrideUrlLoading and, on a match, hands
 * the parsed Uri to schemeJump. That opens another web page, shares a page, or posts a source
 * filter and opens MainActivity. Any other type, or no type, does nothing.
 */
package com.sylelio.zd.web

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.main.source.data.SourceFilterFromWeb

object SchemeHelper {
    private const val SCHEME_HOST = "khc://open.example/params"

    private const val QUERY_TYPE = "type"
    private const val QUERY_VALUE = "value"

    fun isSchemeJump(url: String?): Boolean {
        // A null url is never a jump; the match is a plain prefix test, so anything after the
        // prefix is accepted.
        return url?.startsWith(SCHEME_HOST) ?: false
    }

    fun schemeJump(context: Context, uri: Uri) {
        when (uri.getQueryParameter(QUERY_TYPE)) {
            "h5" -> {
                val url = uri.getQueryParameter(QUERY_VALUE)
                WebUtils.turnToWeb(context, url)
            }
            "shareWeb" -> {
                val shareInfo = ShareInfo().apply {
                    value = uri.getQueryParameter(QUERY_VALUE)
                    wxType = uri.getQueryParameter("wx_type")
                    title = uri.getQueryParameter("title")
                    message = uri.getQueryParameter("message")
                    thumb = uri.getQueryParameter("thumb")
                }
                ShareHelper.shareH5(context, shareInfo)
            }
            "PickCarList" -> {
                val value = uri.getQueryParameter(QUERY_VALUE)
                // A value that is not JSON counts as no value.
                val sourceFilterFromWeb = try {
                    // Gson returns null for a null string, so a missing value parameter also posts
                    // null.
                    Gson().fromJson(value, SourceFilterFromWeb::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST).post(sourceFilterFromWeb)
                context.startActivity(MainActivity.createIntent(context, "source"))
            }
        }
    }
}
