// Stand-in for the ihsanbal LoggingInterceptor (com.ihsanbal.logging), which the registry does
// not serve. An OkHttp interceptor that passes each call on and, when loggable, writes the request
// and the response to android.util.Log under the given tags, as much of them as the Level says.
package com.ihsanbal.logging

import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request)
        }

        val requestLog = StringBuilder("--> ${request.method()} ${request.url()}")
        if (builder.level != Level.BASIC) {
            appendHeaders(requestLog, request.headers())
        }
        val requestBody = request.body()
        if (builder.level == Level.BODY && requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            requestLog.append('\n').append(buffer.readUtf8())
        }
        Log.println(builder.type, builder.requestTag, requestLog.toString())

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.println(builder.type, builder.responseTag, "<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)

        val responseLog = StringBuilder(
            "<-- ${response.code()} ${response.message()} ${response.request().url()} (${tookMs}ms)"
        )
        if (builder.level != Level.BASIC) {
            appendHeaders(responseLog, response.headers())
        }
        if (builder.level == Level.BODY) {
            // A peeked copy, so the caller can still read the body.
            responseLog.append('\n').append(response.peekBody(MAX_BODY_BYTES).string())
        }
        Log.println(builder.type, builder.responseTag, responseLog.toString())
        return response
    }

    private fun appendHeaders(log: StringBuilder, headers: Headers) {
        for (i in 0 until headers.size()) {
            log.append('\n').append(headers.name(i)).append(": ").append(headers.value(i))
        }
    }

    class Builder {
        internal var loggable = true
        internal var level = Level.BASIC
        internal var type = Log.INFO
        internal var requestTag = TAG
        internal var responseTag = TAG

        fun loggable(isLoggable: Boolean): Builder {
            loggable = isLoggable
            return this
        }

        fun setLevel(level: Level): Builder {
            this.level = level
            return this
        }

        /** The android.util.Log priority, e.g. Log.INFO (okhttp3's Platform.INFO has the same value). */
        fun log(type: Int): Builder {
            this.type = type
            return this
        }

        fun request(tag: String): Builder {
            requestTag = tag
            return this
        }

        fun response(tag: String): Builder {
            responseTag = tag
            return this
        }

        fun build(): LoggingInterceptor = LoggingInterceptor(this)
    }

    private companion object {
        const val TAG = "LoggingInterceptor"
        const val MAX_BODY_BYTES = 1024L * 1024L
    }
}
