/*
 * Brand filter entry that holds its group position, its position within the group and its running
 * position, with the running index as its filter key. Equality and hash use only type and key, so
 * items from different loads match by position.
 */
package com.sylelio.zd.main.source.popup

import com.sylelio.zd.main.source.data.Brand

data class FilterBrandItem(
    var groupIndex:Int,var brandIndex:Int,var index:Int,
    val brand:Brand,val brandLetter:String)
    :FilterItem(FilterItem.FILTER_TYPE_BRAND,index,brand.brand){
    override fun equals(other: Any?): Boolean {
        return if(other is FilterBrandItem){
            other.filterType == filterType && other.filterKey == filterKey
        }else false
    }

    override fun hashCode(): Int {
        return filterType * 31 + filterKey
    }
    companion object{
        fun getFilterBrandAll():FilterBrandItem{
            return FilterBrandItem(0,0,FilterItem.FILTER_KEY_ALL
                , Brand("全部品牌","",null),"")
        }
    }
}
