/*
 * Carries the code and message of an unsuccessful server response, with no cause attached.
 */
package com.sylelio.zd.net.api.trasform

/**
 * 服务器返回的错误信息
 */
class BusinessException(code: String, msg: String?) : ApiException(code, msg) {

    companion object {
        const val SESSION_INVALID = "511"
    }
}
