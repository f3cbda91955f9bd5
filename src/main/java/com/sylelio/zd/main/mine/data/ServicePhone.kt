/*
 * Four contact numbers held as strings; any of them may be null.
 */
package com.sylelio.zd.main.mine.data

data class ServicePhone(
    val customerServicePhone: String?,
    val exclusiveConsultantPhone: String?,
    val roadRescuePhone: String?,
    val serviceMaintenancePhone: String?
)
