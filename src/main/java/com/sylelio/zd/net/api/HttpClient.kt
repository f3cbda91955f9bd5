/*
 * Builds one shared OkHttpClient when the object is first used, and getOkHttpClient returns that
 * same instance on every call.
 */
package com.sylelio.zd.net.api

import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform

object HttpClient {

    /**
     * 30000 ms, that is 30 seconds, used alike for the connect, read and write timeouts.
     */
    private const val timeout = 30000L
    private val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(
                    LoggingInterceptor.Builder()
                            .loggable(false)
                            .setLevel(Level.BASIC)
                            .log(Platform.INFO)
                            .request("ApiServe")
                            .response("ApiServe")
                            .build()
            )
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()

    fun getOkHttpClient(): OkHttpClient {
        return client
    }
}
