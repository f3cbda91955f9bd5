/*
 * Brand filter popup. reload requests filter conditions through the API and, on a response, fills
 * FilterBrandAdapter with grouped brands. It also feeds the letter index the row where each group
 * starts. init wires the list once with sticky group headers, separator lines and an index view
 * attached to the same RecyclerView. A brand click marks it selected in the adapter, then passes
 * its brand value, which may be null, to onFilterBrandSelected.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.util.SparseArray

import androidx.recyclerview.widget.LinearLayoutManager

import com.sylelio.zd.R
import com.sylelio.zd.base.recycler.decoration.StickyHeaderDecoration
import com.sylelio.zd.base.recycler.decoration.StickyHeaderSepLine
import com.sylelio.zd.main.source.data.SourceFilterInfo
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.popup_filter_brand.view.*

class SpFilterBrandPopup(
    context: Context,
    filterTabs: List<SpFilterTab>,
    myFilterTab: SpFilterTab
) : BaseSpFilterPopup(context, filterTabs, myFilterTab) {

    var onFilterBrandSelected: ((String?) -> Unit)? = null

    private val filterBrandAdapter = FilterBrandAdapter(context)

    init {
        contentView.rv_filter_brand.layoutManager = LinearLayoutManager(context)
        contentView.rv_filter_brand.adapter = filterBrandAdapter
        contentView.rv_filter_brand.addItemDecoration(StickyHeaderDecoration(filterBrandAdapter))
        contentView.rv_filter_brand.addItemDecoration(StickyHeaderSepLine())
        contentView.view_filter_brand_index.attachToRecyclerView(contentView.rv_filter_brand)
        // The adapter's selection is set before the outer callback runs, so the highlight updates
        // even when onFilterBrandSelected is null.
        filterBrandAdapter.onFilterBrandSelectedListener = {
            filterBrandAdapter.selectedBrand = it
            onFilterBrandSelected?.invoke(it?.brand)
        }
    }

    override fun getContentId(): Int = R.layout.popup_filter_brand

    override fun reload() {
        infoRequest(ApiServeProvider.getApiServe().spuCondition(BaseRequest()), Consumer<SourceFilterInfo> {
            // Rows and index are rebuilt from the same response, so letter positions line up with
            // the rows just set.
            filterBrandAdapter.setBrandData(it.brandGroups)
            // Each letter is keyed by the adapter row of its group's first brand; row 0 is 全部品牌.
            val indexData = SparseArray<String>()
            // Counting starts at 1 to skip that first row. With group A of 3 brands then B of 2, A
            // maps to row 1 and B to row 4.
            var row = 1
            it.brandGroups.forEach { group -> indexData.put(row, group.brandLetter); row += group.brands.size }
            contentView.view_filter_brand_index.setIndexData(indexData)
        })
    }
}
