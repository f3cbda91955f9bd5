/*
 * Brand filter popup. setFilter flattens brand groups into one list, fills the adapter and builds
 * a letter index for the side index view. Selections from the adapter go out through
 * brandFilterSelected, and setSelected marks the current brand.
 */
package com.sylelio.zd.main.source.popup

import android.content.Context
import android.util.SparseArray

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.decoration.StickyHeaderDecoration
import com.sylelio.zd.base.recycler.decoration.StickyHeaderSepLine
import com.sylelio.zd.base.view.IndexView
import com.sylelio.zd.main.source.data.SourceFilterInfo

class FilterBrandPopup(context: Context, filterTabs: List<FilterTab>, myFilterTab: FilterTab):
    BaseFilterPopup(context, filterTabs, myFilterTab) {
    override fun getContentId(): Int {
        return R.layout.popup_filter_brand
    }

    /**
     * Assigned in the init block below, which runs after the base class has already inflated the
     * layout into its container.
     */
    private val filterBrandAdapter:FilterBrandAdapter

    init {
        contentView.findViewById<RecyclerView>(R.id.rv_filter_brand).layoutManager = LinearLayoutManager(context)
        filterBrandAdapter = FilterBrandAdapter(context)
        filterBrandAdapter.filterBrandSelector = object : OnFilterBrandSelectedListener{
            override fun brandSelected(brand: FilterBrandItem) {
                brandFilterSelected?.brandFilter(brand)
            }
        }
        contentView.findViewById<RecyclerView>(R.id.rv_filter_brand).adapter = filterBrandAdapter
        // Sticky headers take their ids and views from the adapter's header methods, and the
        // separator line is a separate decoration.
        contentView.findViewById<RecyclerView>(R.id.rv_filter_brand).addItemDecoration(StickyHeaderDecoration(filterBrandAdapter))
        contentView.findViewById<RecyclerView>(R.id.rv_filter_brand).addItemDecoration(
            StickyHeaderSepLine()
        )

        contentView.findViewById<IndexView>(R.id.view_filter_brand_index).attachToRecyclerView(contentView.findViewById(
            R.id.rv_filter_brand))


    }

    /**
     * g counts groups, i counts brands within a group, and w counts brands across all groups and
     * becomes the filter key. Groups A[x, y] and B[z] give (0,0,0), (0,1,1) and (1,0,2). A null
     * info or null brandGroups produces an empty list.
     */
    override fun setFilter(sourceFilterInfo: SourceFilterInfo?) {
        val brandData = arrayListOf<FilterBrandItem>()

        var g = 0
        var w = 0
        sourceFilterInfo?.brandGroups?.forEach { bg ->
            var i = 0
            bg.brands.forEach {
                brandData.add(FilterBrandItem(g,i,w,it,bg.brandLetter))
                i++
                w++
            }
            g++
        }
        setData(brandData)
    }

    private fun setData(data: List<FilterBrandItem>){
        filterBrandAdapter.replaceAll(data)
        // Index entry at the first position of each new leading letter
        val indexData = SparseArray<String>()
        var lastLetter = -1
        for (i in data.indices){
            // Records the adapter row (data index + 1, after the "all brands" row) of each new
            // initial. Letters A, A, B give {1:"A", 3:"B"}. An empty brandLetter here would throw.
            if(data[i].brandLetter[0].toInt() != lastLetter){
                indexData.put(i + 1,data[i].brandLetter)
                lastLetter = data[i].brandLetter[0].toInt()
            }
        }
        contentView.findViewById<IndexView>(R.id.view_filter_brand_index).setIndexData(indexData)
    }

    /**
     * The first FilterBrandItem in the list wins. If there is none, the selection is cleared so
     * the "all brands" row is highlighted.
     */
    override fun setSelected(selected: List<FilterItem>) {
        var setSelected = false
        for (item in selected) {
            if(item is FilterBrandItem){
                filterBrandAdapter.selectedBrand = item
                setSelected = true
                break
            }
        }
        if(!setSelected){
            filterBrandAdapter.selectedBrand = null
        }
    }

    /**
     * Receives brand clicks from the adapter; while it is null, those clicks go nowhere.
     */
    var brandFilterSelected:OnFilterBrandListener? = null

}
