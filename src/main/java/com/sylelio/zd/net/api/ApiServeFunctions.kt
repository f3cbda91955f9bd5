package com.sylelio.zd.net.api

import com.sylelio.zd.base.BaseActivity
import com.sylelio.zd.base.BaseFragment

/*
 * Function forms of the apiServe properties in ApiUtils.kt. They live in their own file because
 * those property getters already take the JVM names getApiServe(BaseActivity/BaseFragment) there,
 * and the extension forms below take other JVM names for the same reason.
 */

@JvmName("apiServeOf")
fun BaseActivity.getApiServe(): ApiServe = apiServe

@JvmName("apiServeOf")
fun BaseFragment.getApiServe(): ApiServe = apiServe

fun getApiServe(activity: BaseActivity): ApiServe = activity.apiServe

fun getApiServe(fragment: BaseFragment): ApiServe = fragment.apiServe
