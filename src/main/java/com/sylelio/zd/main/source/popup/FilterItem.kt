/*
 * Base filter value identified by a type constant and a key. Two items are equal when both fields
 * match, whatever their filterValue, and the hash uses the same two fields. FILTER_KEY_ALL marks
 * the catch-all entry of a type, as built by getFilterAll.
 */
package com.sylelio.zd.main.source.popup

open class FilterItem(val filterType:Int,val filterKey:Int,val filterValue:String?) {
    companion object{
        fun getFilterAll(filterType: Int):FilterItem{
            return FilterItem(filterType,FILTER_KEY_ALL,"全部")
        }
        const val FILTER_TYPE_BRAND = 0x1
        const val FILTER_TYPE_PRICE = 0x2
        const val FILTER_TYPE_TYPE = 0x3
        const val FILTER_TYPE_DISPLACEMENT = 0x4
        const val FILTER_TYPE_ENERGY = 0x5
        const val FILTER_MONTHLY_PAY = 0x6

        const val FILTER_KEY_ALL = -1
    }

    override fun equals(other: Any?): Boolean {
        return if(other is FilterItem){
            other.filterType == filterType && other.filterKey == filterKey
        }else false
    }

    override fun hashCode(): Int {
        return filterType * 31 + filterKey
    }
}
