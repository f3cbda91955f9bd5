package com.sylelio.zd.net.api

import com.sylelio.zd.base.helper.PreferenceHelper

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiServeProvider {
  private const val KEY_BASE_URL = "base_url"
  private const val URL_TEST = false
  /**
   * While URL_TEST is false this always yields the online URL and the setter does nothing.
   * Otherwise the order is the set value, then the stored preference, then the debug URL.
   * The JVM system property zd.api.baseUrl (ending in "/"), when set, wins over all of these.
   */
  var baseUrl: String? = null
    get() {
      System.getProperty("zd.api.baseUrl")?.let { return it }
      return if (!URL_TEST) {
        EnvType.ONLINE.baseUrl
      } else field ?: PreferenceHelper.getString(KEY_BASE_URL, EnvType.DEBUG.baseUrl)
    }
    set(baseUrl) {
      if (!URL_TEST) {
        return
      }
      // The field is set before reloadServe because reloadServe reads baseUrl.
      field = baseUrl
      reloadServe()

      PreferenceHelper.putString(KEY_BASE_URL, baseUrl)
    }

  /**
   * Built once, on first access to this object, from baseUrl as it is at that moment.
   */
  private val retrofit: Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl!!)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(GsonConverterFactory.create())
    .client(HttpClient.getOkHttpClient())
    .build()
  private var apiServe: ApiServe? = null

  private fun reloadServe() {
    if (!URL_TEST) {
      return
    }
    retrofit.newBuilder()
      .baseUrl(baseUrl!!)
      .build()
    apiServe = null
  }

  /**
   * The service is created on first use and cached. Clearing apiServe makes the next call create
   * it again from retrofit.
   */
  fun getApiServe(): ApiServe {
    return if (apiServe == null) {
      retrofit.create(ApiServe::class.java).also { apiServe = it }
    } else {
      apiServe!!
    }
  }
}
