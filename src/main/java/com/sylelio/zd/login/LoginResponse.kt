package com.sylelio.zd.login

/**
 * 登录结果
 */
data class LoginResponse(
    // 电话号码
    val phone: String,
    // 会话id
    val sessionId: String
)
