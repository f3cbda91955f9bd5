package com.sylelio.zd.login

import com.sylelio.zd.net.api.base.BaseRequest

/**
 * 登录请求
 */
class LoginRequest(
    // 电话号码
    val phone: String,
    // 验证码
    val verificationCode: String
): BaseRequest()
