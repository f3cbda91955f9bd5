/*
 * Request base whose ttid and sessionId are copied from UserHelper at construction.
 */
package com.sylelio.zd.net.api.base

open class BaseRequest {
    var ttid: String? = UserHelper.ttid
    var sessionId: String? = UserHelper.sessionId
}
