package com.sylelio.zd.login

import com.sylelio.zd.net.api.base.BaseRequest

/**
 * 发送短信
 */
class LoginCodeSendRequest(
    val phone: String
): BaseRequest()
