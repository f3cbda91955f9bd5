/*
 * One update record from the server; every field is nullable, and SplashActivity supplies
 * defaults.
 */
package com.sylelio.zd.splash

data class UpdateInfo(
        val title: String?,
        val version: String?,//升级版本，格式：1.0.1
        val forcedUpdate: Boolean?,//是否是强制升级，是：true，否：false。
        val platform: Int?//2:代表安卓
)
