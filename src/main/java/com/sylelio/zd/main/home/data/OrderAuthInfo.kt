/*
 * Defines the riskState codes 0 to 5 and an immutable record of an order's review status, with a
 * flag for whether submission is needed and a link to follow.
 */
package com.sylelio.zd.main.home.data

/**
 * The codes are plain Ints, so a null riskState or one outside 0..5 matches none of these
 * constants.
 */
const val RISK_STATE_UNDER_REVIEW = 0  //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核
const val RISK_STATE_PASSED = 1  //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核
const val RISK_STATE_REJECTED = 2  //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核
const val RISK_STATE_MODIFY_DATA = 3  //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核
const val RISK_STATE_WAIT_ADD = 4  //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核
const val RISK_STATE_WAIT_AUDIT = 5 //0:审核中/审核未通过，1：审核通过，2：审核拦截，3：资质修改，4：待补充数据，5：订单待审核

data class OrderAuthInfo(
    val documentRemind: String?,

    val isNeedSubmit: Boolean?,

    val jumpLink: String?,

    val orderId: Long?,

    val riskState: Int?,

    val riskStateDesc: String?

)
