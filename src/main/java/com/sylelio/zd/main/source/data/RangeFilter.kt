/*
 * Describes a range filter whose two bounds are strings that can each be open or closed. It also
 * carries a unit and a display text.
 */
package com.sylelio.zd.main.source.data

data class RangeFilter(
    val leftClosed: Boolean?,
    val leftValue: String?,
    val rightClosed: Boolean?,
    val rightValue: String?,
    val unitDesc: String?,
    val rangeDesc: String?
) {

    /**
     * Equality leaves out rangeDesc, so two ranges that differ only in their label count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is RangeFilter) {
            leftClosed == other.leftClosed &&
                    rightClosed == other.rightClosed &&
                    leftValue == other.leftValue &&
                    rightValue == other.rightValue &&
                    unitDesc == other.unitDesc
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // A null field hashes to 0 through Kotlin's nullable hashCode. rangeDesc is left out so
        // that the hash agrees with equals.
        var result = leftClosed.hashCode()
        result = 31 * result + leftValue.hashCode()
        result = 31 * result + rightClosed.hashCode()
        result = 31 * result + rightValue.hashCode()
        result = 31 * result + unitDesc.hashCode()
        return result
    }

}
