/*
 * Common response envelope: string code, message, success flag and typed data.
 */
package com.sylelio.zd.net.api.base

data class BaseResponse<out T>(
        val code: String,
        val data: T,
        val message: String,
        val success: Boolean
)
