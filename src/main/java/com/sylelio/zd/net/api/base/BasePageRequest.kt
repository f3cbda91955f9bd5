package com.sylelio.zd.net.api.base

/**
 * A paged request; pages are numbered from 1.
 */
open class BasePageRequest : BaseRequest() {
    var pageNo: Int = 1
}
