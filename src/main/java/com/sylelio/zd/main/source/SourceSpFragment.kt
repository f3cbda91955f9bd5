/*
 * Loads a paged list of sources from the server into a RecyclerView, narrowed by a brand tab and a
 * city tab whose popups set the filter values. A full reload (requestSourceList), a swipe refresh
 * (refreshSourceList) and load-more (requestSourceMoreList) share the page counter sourceCurrent,
 * the sourceLoading flag and the last subscription in sourceRequest. The list always ends with one
 * reusable item: either listStatusItem (progress, empty or error) shown alone, or listBottomItem
 * after the records. Choosing a filter in a popup calls notifyAfterChange, which restarts loading
 * from page 1 and redraws the tab bar and every cached popup.
 */
package com.sylelio.zd.main.source

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.source.adapter.ListBottomItem
import com.sylelio.zd.main.source.adapter.ListStatusItem
import com.sylelio.zd.main.source.adapter.OnListBottomListener
import com.sylelio.zd.main.source.adapter.OnListStatusListener
import com.sylelio.zd.main.source.adapter.SourceSpAdapter
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.main.source.data.SourcePageRequest
import com.sylelio.zd.main.source.spfilter.BaseSpFilterPopup
import com.sylelio.zd.main.source.spfilter.OnSpFilterPopupTabClickListener
import com.sylelio.zd.main.source.spfilter.OnSpFilterTabClickListener
import com.sylelio.zd.main.source.spfilter.SpFilterBrandPopup
import com.sylelio.zd.main.source.spfilter.SpFilterLocationPopup
import com.sylelio.zd.main.source.spfilter.SpFilterTab
import com.sylelio.zd.net.api.getApiServe
import com.sylelio.zd.net.api.base.BasePageResponse
import com.sylelio.zd.net.api.base.BaseResponse
import com.sylelio.zd.net.api.trasform.ApiException
import com.sylelio.zd.net.api.trasform.BusinessException
import com.sylelio.zd.net.api.trasform.RxStreamHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_source_sp.view.*

class SourceSpFragment : BaseStatusFragment(), OnListBottomListener, OnListStatusListener {
    // Built on first use with context!!, so it must first be touched while the fragment is
    // attached, as in onViewCreated.
    private val sourceAdapter: SourceSpAdapter by lazy { SourceSpAdapter(context!!) }
    // Set when a loader starts and cleared in both the success and error callbacks of that loader.
    private var sourceLoading = false
    // Holds the subscription of whichever loader ran last, so requestSourceList can cancel it;
    // addDisposable also keeps it for the base class.
    private var sourceRequest: Disposable? = null
    // Popups are cached by tabType, so each tab builds its popup once and later clicks reuse it.
    private val filterPopups = SparseArray<BaseSpFilterPopup>()
    // The popup last looked up or built in showSpFilterWindow; it may already be dismissed.
    private var filterShowPopup: BaseSpFilterPopup? = null
    // The tabType values 0 and 1 are the keys into filterPopups; keyString is the value later sent
    // in SourcePageRequest.
    private val filterBrand = SpFilterTab(0, "品牌")
    private val filterCity = SpFilterTab(1, "城市")
    // The next page to ask for: it is reset to 1 before a fresh load and raised by one after each
    // successful response, so after page 1 arrives it reads 2.
    private var sourceCurrent = 1
    private var listStatusItem: ListStatusItem
    private var listBottomItem: ListBottomItem

    // Both items live as long as the fragment and are reused across loads; their callbacks come
    // back to this fragment's onRefresh, onLoadMore and onReload.
    init {
        listStatusItem = ListStatusItem().apply { onListStatusListener = this@SourceSpFragment }
        listBottomItem = ListBottomItem().apply { onListBottomListener = this@SourceSpFragment }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_source_sp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("开好车")
        setLeftBtn(null)
        view.rv_source_list.layoutManager = LinearLayoutManager(context)
        view.rv_source_list.adapter = sourceAdapter
        // A swipe keeps the current rows on screen until the new first page replaces them.
        view.srl_source_list.setOnRefreshListener { refresh() }
        buildSpTabFilter()
        // Builds and caches the city popup ahead of time without showing it.
        showSpFilterWindow(filterCity, false)
        // Until a response arrives, the progress status item is the only row.
        listStatusItem.showProgress()
        sourceAdapter.replaceAll(arrayListOf(listStatusItem))
    }

    private fun buildSpTabFilter() {
        view!!.view_sp_filter.setTabs(arrayListOf(filterBrand, filterCity))
        view!!.view_sp_filter.setFilterTabClickListener(object : OnSpFilterTabClickListener {
            override fun tabClick(spFilterTab: SpFilterTab) {
                // Any open popup is closed first, so tapping a tab while a popup is up only closes
                // it; a second tap opens the tapped tab.
                if (filterShowPopup?.isShowing == true) {
                    hideSpFilterWindow()
                } else {
                    showSpFilterWindow(spFilterTab, true)
                }
            }
        })
    }

    private fun hideSpFilterWindow() {
        filterShowPopup?.dismiss()
    }

    private fun showSpFilterWindow(tab: SpFilterTab, showIt: Boolean) {
        val ctx = context ?: return
        // A cached popup for this tab type is reused; the rest of the method only runs the first
        // time.
        filterShowPopup = filterPopups[tab.tabType]
        val filterTabs = arrayListOf(filterBrand, filterCity)
        if (filterShowPopup == null) {
            // Only the brand tab gets the brand popup; any other tab gets the location popup.
            filterShowPopup = if (tab == filterBrand) {
                SpFilterBrandPopup(ctx, filterTabs, tab).apply {
                    onFilterBrandSelected = {
                        filterBrand.tabActivated = it
                        filterBrand.keyString = it
                        notifyAfterChange()
                    }
                }
            } else {
                SpFilterLocationPopup(ctx, filterTabs, tab).apply {
                    onFilterLocationSelect = { cityName, provinceCityString ->
                        filterCity.tabActivated = cityName
                        filterCity.keyString = provinceCityString
                        notifyAfterChange()
                    }
                }
            }
            // The popup has its own tab row; tapping a tab there closes this popup and opens or
            // builds the other one.
            filterShowPopup?.tabClick = object : OnSpFilterPopupTabClickListener {
                override fun tabClick(tab: SpFilterTab) {
                    hideSpFilterWindow()
                    showSpFilterWindow(tab, true)
                }

                override fun popupHide() {
                    hideSpFilterWindow()
                }
            }
            filterPopups.put(tab.tabType, filterShowPopup)
        }
        if (showIt) {
            // The popup is anchored to view_container.
            filterShowPopup?.apply { this.show(view!!.view_container) }
        }
    }

    // Restarts the list from page 1 with the new filters, then updates the tab bar and every
    // cached popup so all show the same active values, and closes the open popup.
    private fun notifyAfterChange() {
        requestSourceList()
        view!!.view_sp_filter.notifyDataChange()
        for (index in 0 until filterPopups.size()) {
            filterPopups.valueAt(index).notifyTabDataSetChange()
        }
        hideSpFilterWindow()
    }

    private fun refresh() {
        refreshSourceList()
    }

    override fun onRefresh() {
        requestSourceList()
    }

    override fun onLoadMore() {
        requestSourceMoreList()
    }

    override fun onReload() {
        requestSourceMoreList()
    }

    private fun refreshSourceList() {
        // A swipe while any load runs is ignored, and the spinner set by the swipe stays until
        // that load's callback.
        if (sourceLoading) {
            return
        }
        sourceLoading = true
        view!!.srl_source_list.isRefreshing = true
        sourceCurrent = 1
        // A response with null data is mapped to an empty page, so the success branch below shows
        // the empty state.
        addDisposable(getListObservable().compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe({
                    ++sourceCurrent
                    sourceLoading = false
                    view!!.srl_source_list.isRefreshing = false
                    if (it?.records == null || it.records.isEmpty()) {
                        listStatusItem.showEmpty()
                        sourceAdapter.replaceAll(listOf(listStatusItem))
                    } else {
                        val list = arrayListOf<DisplayItem>()
                        list.addAll(it.records)
                        // Example: with pages = 3, after page 1 sourceCurrent is 2 and the bottom
                        // shows progress; after page 3 it is 4, which is greater than 3, so it
                        // shows no more.
                        if (sourceCurrent > it.pages) {
                            listBottomItem.showNoMore()
                        } else {
                            listBottomItem.showProgress()
                        }
                        list.add(listBottomItem)
                        sourceAdapter.replaceAll(list)
                    }
                }) {
                    sourceLoading = false
                    view!!.srl_source_list.isRefreshing = false
                    // An ApiException shows its own message, anything else a generic text; a
                    // BusinessException picks the server icon, other errors the network icon.
                    listStatusItem.showError(if (it is ApiException) {
                        it.msg
                    } else {
                        getString(R.string.api_error)
                    }, if (it is BusinessException) {
                        R.drawable.ic_error_serve
                    } else {
                        R.drawable.ic_error_net
                    })
                    sourceAdapter.replaceAll(listOf(listStatusItem))
                }.also { sourceRequest = it })
    }

    /**
     * 获取源列表
     */
    private fun requestSourceList() {
        // One flag guards all three loaders. A full reload, such as a filter change, cancels a
        // load-more or swipe refresh still in flight, so no page of the old filter joins the list.
        if (sourceLoading) {
            // The cancelled load never reaches its callbacks, so its spinner must be cleared here.
            sourceRequest?.dispose()
            view!!.srl_source_list.isRefreshing = false
        }
        sourceLoading = true
        // Swipe refresh stays off until this load ends, so the user cannot start a second full
        // load.
        view!!.srl_source_list.isEnabled = false
        sourceCurrent = 1
        listStatusItem.showProgress()
        sourceAdapter.replaceAll(arrayListOf(listStatusItem))
        addDisposable(getListObservable().compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe({
                    ++sourceCurrent
                    sourceLoading = false
                    view!!.srl_source_list.isEnabled = true
                    if (it?.records == null || it.records.isEmpty()) {
                        listStatusItem.showEmpty()
                        // The status item is already the only row, shown as progress above, so
                        // only that row is redrawn.
                        sourceAdapter.update(listStatusItem)
                    } else {
                        val list = arrayListOf<DisplayItem>()
                        list.addAll(it.records)
                        if (sourceCurrent > it.pages) {
                            listBottomItem.showNoMore()
                        } else {
                            listBottomItem.showProgress()
                        }
                        list.add(listBottomItem)
                        sourceAdapter.replaceAll(list)
                    }
                }) {
                    sourceLoading = false
                    view!!.srl_source_list.isEnabled = true
                    listStatusItem.showError(if (it is ApiException) {
                        it.msg
                    } else {
                        getString(R.string.api_error)
                    }, if (it is BusinessException) {
                        R.drawable.ic_error_serve
                    } else {
                        R.drawable.ic_error_net
                    })
                    sourceAdapter.update(listStatusItem)
                }.also { sourceRequest = it })
    }


    /**
     * 加载更多源列表
     */
    private fun requestSourceMoreList() {
        // Load-more is dropped while any load runs; the bottom item keeps its current state.
        if (sourceLoading) {
            return
        }
        sourceLoading = true
        view!!.srl_source_list.isEnabled = false
        addDisposable(getListObservable().compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe({
                    sourceLoading = false
                    view!!.srl_source_list.isEnabled = true
                    // An empty page still advances the counter, and the bottom item switches to no
                    // more.
                    ++sourceCurrent
                    if (it?.records == null || it.records.isEmpty()) {
                        listBottomItem.showNoMore()
                    } else {
                        // New records go just before the bottom item, which stays the last row.
                        sourceAdapter.insertAll(it.records, sourceAdapter.getItemCount() - 1)
                        if (sourceCurrent > it.pages) {
                            listBottomItem.showNoMore()
                        }
                    }
                    sourceAdapter.update(listBottomItem)
                }) {
                    sourceLoading = false
                    view!!.srl_source_list.isEnabled = true
                    // sourceCurrent is only raised on success, so a retry through onReload asks
                    // for the same page again.
                    listBottomItem.showError(if (it is ApiException) {
                        it.msg
                    } else {
                        getString(R.string.api_error)
                    })
                    sourceAdapter.update(listBottomItem)
                }.also { sourceRequest = it })
    }

    /**
     * 获取源列表
     */
    private fun getListObservable(): Observable<BaseResponse<BasePageResponse<SourceInfo>>> {
        // The request is built right now, so it carries the page number and filter values as they
        // are at the time of this call.
        return getApiServe(this).querySpuForSp(buildSourcePageRequest())
    }

    /**
     * 构建params
     */
    private fun buildSourcePageRequest(): SourcePageRequest {
        // Page number and both filter keys are read from the current fields; the tab texts are not
        // sent.
        return SourcePageRequest().apply {
            this.pageNo = sourceCurrent
            this.brand = filterBrand.keyString
            this.provinceCityString = filterCity.keyString
        }
    }
}
