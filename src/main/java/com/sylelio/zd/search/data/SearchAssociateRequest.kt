/*
 * Extends the base request with one optional key string sent to a search call.
 */
package com.sylelio.zd.search.data

import com.sylelio.zd.net.api.base.BaseRequest

class SearchAssociateRequest : BaseRequest() {
    var paramKey: String? = null
}
