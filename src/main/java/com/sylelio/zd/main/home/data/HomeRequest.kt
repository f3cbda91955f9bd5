/*
 * Request body that carries the position numbers the home query asks for.
 */
package com.sylelio.zd.main.home.data

import com.sylelio.zd.net.api.base.BaseRequest

class HomeRequest : BaseRequest() {
    /**
     * Stays null until getHomeRequest fills it.
     */
    var positionNos: List<String>? = null
}
