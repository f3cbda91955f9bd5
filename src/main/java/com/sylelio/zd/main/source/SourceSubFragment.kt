/*
 * Shows the paged list of car sources for one finance plan, with a filter tab bar and filter
 * popups that narrow the list. After the view is built it fetches the plan's filter conditions.
 * When they arrive, the popups and tab bar are set up, and a sticky event bus observer turns a
 * filter handed in from outside into selected items. Every change of the selection goes through
 * sourceFilterChange, which pushes it to the popups and tab bar and reloads page one. Three
 * loaders (full reload, pull to refresh and next page) share the loading flag, the next page
 * number and the current request, and buildSourcePageRequest turns the selected items back into
 * request fields through their indexes into the filter conditions.
 */
package com.sylelio.zd.main.source

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.main.source.adapter.ListBottomItem
import com.sylelio.zd.main.source.adapter.ListStatusItem
import com.sylelio.zd.main.source.adapter.OnFilterFilterChangeLister
import com.sylelio.zd.main.source.adapter.OnFilterTabClickListener
import com.sylelio.zd.main.source.adapter.OnListBottomListener
import com.sylelio.zd.main.source.adapter.OnListStatusListener
import com.sylelio.zd.main.source.adapter.PlanTag
import com.sylelio.zd.main.source.adapter.PlanTagAdapter
import com.sylelio.zd.main.source.adapter.SourceAdapter
import com.sylelio.zd.main.source.data.Brand
import com.sylelio.zd.main.source.data.BrandGroup
import com.sylelio.zd.main.source.data.FinanceProduct
import com.sylelio.zd.main.source.data.KvFilter
import com.sylelio.zd.main.source.data.RangeFilter
import com.sylelio.zd.main.source.data.SourceFilterFromWeb
import com.sylelio.zd.main.source.data.SourceFilterInfo
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.main.source.data.SourcePageRequest
import com.sylelio.zd.main.source.popup.BaseFilterPopup
import com.sylelio.zd.main.source.popup.FilterBrandItem
import com.sylelio.zd.main.source.popup.FilterBrandPopup
import com.sylelio.zd.main.source.popup.FilterItem
import com.sylelio.zd.main.source.popup.FilterMorePopup
import com.sylelio.zd.main.source.popup.FilterNormalPopup
import com.sylelio.zd.main.source.popup.FilterTab
import com.sylelio.zd.main.source.popup.OnFilterBrandListener
import com.sylelio.zd.main.source.popup.OnFilterPopupTabClickListener
import com.sylelio.zd.main.source.popup.OnMoreFilterListener
import com.sylelio.zd.main.source.popup.OnNormalFilterListener
import com.sylelio.zd.net.api.apiServe
import com.sylelio.zd.net.api.base.BasePageResponse
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.BaseResponse
import com.sylelio.zd.net.api.infoRequest
import com.sylelio.zd.net.api.trasform.ApiException
import com.sylelio.zd.net.api.trasform.BusinessException
import com.sylelio.zd.net.api.trasform.RxStreamHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_source_sub.*

/**
 * @Description 车源子块
 */
class SourceSubFragment : BaseStatusFragment(), OnListBottomListener,
    OnListStatusListener {

    companion object {
        /**
         * 方案类型
         */
        private const val EXTRA_PLAN = "plan"

        /**
         * Puts the plan type into the arguments bundle, which Android keeps when it recreates the
         * fragment; onCreate reads it back from there.
         */
        fun newInstance(plan: Int): SourceSubFragment {
            val fragment = SourceSubFragment()
            val args = Bundle()
            args.putInt(EXTRA_PLAN, plan)
            fragment.arguments = args
            return fragment
        }
    }

    // Compared against FinanceProduct types. PRODUCT_TWO selects the finance endpoints, tags and
    // event names, and any other value falls to the other endpoints. It stays 0 until onCreate
    // reads the argument.
    private var planType: Int = 0 // 方案

    // 车源相关
    private val sourceAdapter by lazy {
        // Lazy, so it is built on first use in onViewCreated, after onCreate has set planType; it
        // needs an attached context at that point.
        SourceAdapter(context!!, planType)
    }
    // True while any of the three list loaders has a request in flight. Pull to refresh and next
    // page loads return early while it is set, and a full reload cancels the running request
    // instead.
    private var sourceLoading: Boolean = false
    // The last list request started, kept so a full reload can dispose it; each request is also
    // handed to addDisposable.
    private var sourceRequest: Disposable? = null

    // Popups are created on first open, keyed by FilterTab.tabType and reused on later clicks of
    // the same tab. New filter conditions and selections are pushed to every popup in the array.
    internal val filterPopups: SparseArray<BaseFilterPopup> =
        SparseArray() // 车源筛选框的列表
    private var filterShowPopup: BaseFilterPopup? = null
    // Filter conditions from the server. Selected items point into its lists by position, so it
    // must be the same data the selections were built from.
    internal var sourceFilterInfo: SourceFilterInfo?
        = null // 车源筛选信息
    // The current selection. The popup listeners and the external filter observer clear it before
    // refilling it, so a choice made in one popup drops selections made through the others.
    internal var sourceSelectedFilters =
        ArrayList<FilterItem>() // 车源筛选选中信息
    // The next page to request, not the last one loaded. Full reload and pull to refresh set it to
    // 1 before the request, and every successful response adds one.
    private var sourceCurrent: Int = 1 // 车源页码

    // One shared item that stands in for the whole list while it loads, is empty or has failed;
    // this fragment is its listener.
    private var listStatusItem: ListStatusItem = ListStatusItem().apply {
        this.onListStatusListener = this@SourceSubFragment
    }
    // One shared footer kept after the last source row; it shows progress, no more or an error for
    // next page loads.
    private var listBottomItem: ListBottomItem = ListBottomItem().apply {
        this.onListBottomListener = this@SourceSubFragment
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the plan stored by newInstance, or 0 when there are no arguments.
        planType = arguments?.getInt(EXTRA_PLAN) ?: 0
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_source_sub
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showOrHideBar(false)
        // 方案
        val planTags = getTagByPlan()
        val planTagAdapter = PlanTagAdapter(context!!)
        planTagAdapter.replaceAll(planTags)
        // One column per tag, so all plan tags sit in a single row.
        rv_plan_tag.layoutManager = GridLayoutManager(context, planTags.size)
        rv_plan_tag.adapter = planTagAdapter
        // 车源
        rv_source_list.layoutManager = LinearLayoutManager(context)
        rv_source_list.adapter = sourceAdapter
        // A pull gesture goes through refresh, which keeps the current rows on screen until the
        // new first page arrives.
        srl_source_list.setOnRefreshListener {
            refresh()
        }

        // 首次请求车源筛选
        requestSourceFilter()
    }

    /**
     * 所有产品特色
     */
    private fun getTagByPlan(): List<PlanTag> {
        // PRODUCT_TWO gets three tags, PRODUCT_ONE two, and any other plan an empty list.
        val tags: MutableList<PlanTag> = mutableListOf()
        when (planType) {
            FinanceProduct.PRODUCT_TWO.type -> {
                tags.add(PlanTag("0首付", R.drawable.ic_list_plan1_intro1))
                tags.add(PlanTag("送税险牌", R.drawable.ic_list_plan1_intro2))
                tags.add(PlanTag("免费换车", R.drawable.ic_list_plan1_intro3))
            }
            FinanceProduct.PRODUCT_ONE.type -> {
                tags.add(PlanTag("低月费", R.drawable.ic_list_plan2_intro1))
                tags.add(PlanTag("可换车", R.drawable.ic_list_plan2_intro2))
            }
        }
        return tags
    }

    /**
     * 请求车源筛选条件
     */
    private fun requestSourceFilter() {
        // Loads the plan's filter conditions. Everything that depends on them, including the
        // external filter observer, is set up inside the success callback, so the observer's
        // position lookups run against loaded conditions.
        infoRequest(getConditionObservable(), Consumer {
            sourceFilterInfo = it
            // 子菜单筛选设置
            for (i in 0 until filterPopups.size()) {
                // Popups already created get the new conditions here; popups created later receive
                // them in showSourceFilterWindow.
                filterPopups.valueAt(i).setFilter(sourceFilterInfo)
            }
            // 构建筛选菜单
            buildSourceFilter()
            // 监听外部请求筛选
            LiveEventBus.get().with(
                SourceFilterFromWeb.KEY_SOURCE_REQUEST,
                SourceFilterFromWeb::class.java
            ).observeSticky(viewLifecycleOwner, object :
                Observer<SourceFilterFromWeb> {
                // The observer is sticky, so the last filter posted before registration is
                // delivered at once, and it stops with the view's lifecycle. The selection is
                // rebuilt from scratch: each set field of the param is matched against the
                // conditions and stored by position. A param with nothing set, or nothing
                // matching, leaves an empty selection.
                override fun onChanged(web: SourceFilterFromWeb) {
                    sourceSelectedFilters.clear()
                    val param = web.param
                    // 品牌
                    if (param?.brand != null
                        && sourceFilterInfo?.brandGroups != null
                    ) {
                        // brandKey is the running index across all groups, the key FilterBrandPopup
                        // gives each brand. groupIndex and brandIndex hold its position in the
                        // groups.
                        var brandKey = 0
                        var groupIndex = 0
                        for (brandGroup: BrandGroup in sourceFilterInfo!!.brandGroups) {
                            var brandIndex = 0
                            for (brand: Brand in brandGroup.brands) {
                                // Every brand whose name equals the param adds an item, so matches
                                // in several groups are all selected; buildSourcePageRequest keeps
                                // the last one.
                                if (param.brand == brand.brand) {
                                    sourceSelectedFilters.add(
                                        FilterBrandItem(
                                            groupIndex, brandIndex, brandKey, brand,
                                            brandGroup.brandLetter
                                        )
                                    )
                                }
                                brandIndex++
                                brandKey++
                            }
                            groupIndex++
                        }
                    }
                    // 车型
                    if (param?.style != null
                        && sourceFilterInfo?.carStyles != null
                    ) {
                        // keyIndex is the entry's position in carStyles, and
                        // buildSourcePageRequest reads carStyles[keyIndex].key back. Example:
                        // styles A, B and C with param.style equal to B's key give
                        // FilterItem(FILTER_TYPE_TYPE, 1, B's value).
                        var keyIndex = 0
                        for (carStyle: KvFilter in sourceFilterInfo!!.carStyles) {
                            if (carStyle.key == param.style) {
                                sourceSelectedFilters.add(
                                    FilterItem(
                                        FilterItem.FILTER_TYPE_TYPE,
                                        keyIndex, carStyle.value
                                    )
                                )
                            }
                            keyIndex++
                        }
                    }
                    // 能源类型
                    if (param?.energyType != null
                        && sourceFilterInfo?.energyTypes != null
                    ) {
                        // Energy types use the same positional scheme, matched on key.
                        var keyIndex = 0
                        for (energyType: KvFilter in sourceFilterInfo!!.energyTypes) {
                            if (energyType.key == param.energyType) {
                                sourceSelectedFilters.add(
                                    FilterItem(
                                        FilterItem.FILTER_TYPE_ENERGY,
                                        keyIndex, energyType.value
                                    )
                                )
                            }
                            keyIndex++
                        }
                    }
                    // 发动机排量范围
                    if (param?.engineDisplacementRange != null
                        && sourceFilterInfo?.engineDisplacementRanges != null
                    ) {
                        var keyIndex = 0
                        for (engineDisplacement: RangeFilter in
                        sourceFilterInfo!!.engineDisplacementRanges) {
                            // Ranges are matched with ==, which calls RangeFilter.equals, and the
                            // item label is the range's rangeDesc.
                            if (engineDisplacement == param.engineDisplacementRange) {
                                sourceSelectedFilters.add(
                                    FilterItem(
                                        FilterItem.FILTER_TYPE_DISPLACEMENT,
                                        keyIndex, engineDisplacement.rangeDesc
                                    )
                                )
                            }
                            keyIndex++
                        }
                    }
                    // 月供范围
                    if (param?.payMonthlyRange != null
                        && sourceFilterInfo?.payMonthlyRanges != null
                    ) {
                        var keyIndex = 0
                        for (payMonthly: RangeFilter in
                        sourceFilterInfo!!.payMonthlyRanges!!) {
                            // Monthly payment ranges follow the same equality match and positional
                            // key as the displacement ranges above.
                            if (payMonthly == param.payMonthlyRange) {
                                sourceSelectedFilters.add(
                                    FilterItem(
                                        FilterItem.FILTER_MONTHLY_PAY,
                                        keyIndex, payMonthly.rangeDesc
                                    )
                                )
                            }
                            keyIndex++
                        }
                    }
                    // 价格范围
                    if (param?.priceRange != null
                        && sourceFilterInfo?.priceRanges != null
                    ) {
                        var keyIndex = 0
                        for (price: RangeFilter in
                        sourceFilterInfo!!.priceRanges) {
                            if (price == param.priceRange) {
                                sourceSelectedFilters.add(
                                    FilterItem(
                                        FilterItem.FILTER_TYPE_PRICE,
                                        keyIndex, price.rangeDesc
                                    )
                                )
                            }
                            keyIndex++
                        }
                    }
                    // Runs even when nothing matched, so an external filter with no known values
                    // reloads the unfiltered list.
                    sourceFilterChange()
                }
            })
        })
    }

    /**
     * 构建车源筛选条件列表
     */
    internal fun buildSourceFilter() {
        // 顶部菜单栏筛选
        val defaultFilterTabs = FilterTab.getDefaultFilterTabs()
        // One click toggles. If the last shown popup is still open, it closes, whichever tab was
        // clicked; otherwise the clicked tab's popup opens.
        val tabClick = object : OnFilterTabClickListener {
            override fun tabClick(filterTab: FilterTab) {
                if (true == filterShowPopup?.isShowing) {
                    hideSourceFilterWindow()
                } else {
                    showSourceFilterWindow(filterTab)
                }
            }
        }
        // The tab bar can hand back an edited selection. It replaces the whole selection, with
        // null counting as empty.
        val change = object : OnFilterFilterChangeLister {
            override fun change(filterSelected: List<FilterItem>?) {
                sourceSelectedFilters.clear()
                sourceSelectedFilters.addAll(filterSelected.orEmpty())
                sourceFilterChange()
            }
        }
        view_source_filter_tab.setTabs(defaultFilterTabs)
        view_source_filter_tab.filterTabClickListener = tabClick
        view_source_filter_tab.filterFilterChangeListener = change
    }

    /**
     * 车源筛选改变
     */
    internal fun sourceFilterChange() {
        // Every cached popup and the tab bar get the same selection list before the reload, so
        // they show what the next request sends.
        for (i in 0 until filterPopups.size()) {
            filterPopups.valueAt(i).setSelected(sourceSelectedFilters)
        }
        view_source_filter_tab.setSelectedFilters(sourceSelectedFilters)
        // 重置状态
        view_source_filter_tab.postDelayed({
            listStatusItem.showProgress()
            sourceAdapter.update(listStatusItem)
            requestSourceList()
        }, 50)
    }

    private fun refresh() {
        refreshSourceList()
    }

    /**
     * 请求车源列表
     */
    override fun onRefresh() {
        // Starts a full reload of page one and cancels any load still running.
        requestSourceList()
    }

    /**
     * 请求车源列表
     *
     * 车源加载更多，请求下一页
     */
    override fun onLoadMore() {
        // Loads the page held in sourceCurrent and inserts its rows before the footer.
        requestSourceMoreList()
    }

    /**
     * 重新加载车源
     */
    override fun onReload() {
        // Retries through the next page loader. A failed load does not advance sourceCurrent, so
        // the same page is requested again.
        requestSourceMoreList()
    }

    /**
     * 下拉刷新车源列表
     */
    private fun refreshSourceList() {
        // Unlike requestSourceList, this returns instead of cancelling when a load is running, and
        // it leaves the old rows on screen until the response replaces them.
        if (sourceLoading) return
        sourceLoading = true
        srl_source_list.isRefreshing = true
        sourceCurrent = 1
        // A response without data becomes an empty page with null records, which the success
        // branch shows as empty. RxJava 2 does not allow map to emit null.
        val disposable =
            getListObservable()
                .compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe(Consumer {
                    // Page one has loaded, so the next page is 2.
                    sourceCurrent++
                    sourceLoading = false
                    srl_source_list.isRefreshing = false
                    if (it == null || it.records == null || it.records.isEmpty()) {
                        // 车源列表无结果
                        listStatusItem.showEmpty()
                        sourceAdapter.replaceAll(listOf(listStatusItem))
                    } else {
                        val sources: MutableList<DisplayItem> = mutableListOf()
                        sources.addAll(it.records)
                        // sourceCurrent now holds the next page, so more pages remain while it is
                        // at most the page count. Example: pages = 3 gives 2 <= 3 and a progress
                        // footer; pages = 1 gives 2 <= 1, which is false, and the no more footer.
                        val more = sourceCurrent <= it.pages
                        if (more) {
                            listBottomItem.showProgress()
                        } else {
                            listBottomItem.showNoMore()
                        }
                        sources.add(listBottomItem)
                        sourceAdapter.replaceAll(sources)
                    }
                }, Consumer {
                    // On failure the old rows are replaced by the status item in its error state,
                    // and sourceCurrent stays at 1.
                    sourceLoading = false
                    srl_source_list.isRefreshing = false
                    // 列表加载出错显示
                    val tip = if (it is ApiException)
                        // An ApiException supplies its own message; any other error shows the
                        // generic api_error text.
                        it.msg else getString(R.string.api_error)
                    val errorIcon = if (it is BusinessException)
                        // A BusinessException gets the server error icon, and every other error
                        // the network icon.
                        R.drawable.ic_error_serve else R.drawable.ic_error_net
                    listStatusItem.showError(tip, errorIcon)
                    sourceAdapter.replaceAll(listOf(listStatusItem))
                })
        addDisposable(disposable.also { sourceRequest = it })
    }

    /**
     * 请求车源列表数据
     */
    private fun requestSourceList() {
        // All three loaders share this flag. A full reload, such as a filter change, cancels a
        // next-page load or pull to refresh still in flight, so no page of the old filter joins the
        // list.
        if (sourceLoading) {
            sourceRequest?.dispose()
            // The disposed request no longer reaches its callbacks, so its pull to refresh spinner
            // is stopped here.
            srl_source_list.isRefreshing = false
        }
        sourceLoading = true
        // Pull to refresh stays off until this load ends, in success or in error.
        srl_source_list.isEnabled = false
        sourceCurrent = 1
        listStatusItem.showProgress()
        // The list shrinks to the single status item, so on an empty page or an error the
        // callbacks only need to update that item.
        sourceAdapter.replaceAll(arrayListOf(listStatusItem))
        val disposable =
            getListObservable()
                .compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe(Consumer {
                    sourceCurrent++
                    sourceLoading = false
                    srl_source_list.isEnabled = true
                    if (it == null || it.records == null || it.records.isEmpty()) {
                        // 车源列表无结果
                        listStatusItem.showEmpty()
                        sourceAdapter.update(listStatusItem)
                    } else {
                        val sources: MutableList<DisplayItem> = mutableListOf()
                        sources.addAll(it.records)
                        val more = sourceCurrent <= it.pages
                        if (more) {
                            listBottomItem.showProgress()
                        } else {
                            listBottomItem.showNoMore()
                        }
                        sources.add(listBottomItem)
                        // With records, the status item is dropped and the rows plus the footer
                        // take its place.
                        sourceAdapter.replaceAll(sources)
                    }
                }, Consumer {
                    sourceLoading = false
                    srl_source_list.isEnabled = true
                    // 列表加载出错显示
                    val tip = if (it is ApiException)
                        it.msg else getString(R.string.api_error)
                    val errorIcon = if (it is BusinessException)
                        R.drawable.ic_error_serve else R.drawable.ic_error_net
                    listStatusItem.showError(tip, errorIcon)
                    sourceAdapter.update(listStatusItem)
                })
        addDisposable(disposable.also { sourceRequest = it })
    }

    private fun requestSourceMoreList() {
        // Skipped while any load runs, so the same page is not requested twice at once.
        if (sourceLoading) return
        sourceLoading = true
        srl_source_list.isEnabled = false
        val disposable =
            getListObservable()
                .compose(RxStreamHelper.ioToMain())
                .map { it.data ?: BasePageResponse<SourceInfo>(0, 0, 0, 0, null) }
                .subscribe(Consumer {
                    sourceLoading = false
                    srl_source_list.isEnabled = true
                    // Advances only on success. Example: after page 2 arrives, sourceCurrent
                    // becomes 3, and with pages = 2 the footer switches to no more.
                    sourceCurrent++
                    if (it == null || it.records == null || it.records.isEmpty()) {
                        // 列表无数据
                        listBottomItem.showNoMore()
                    } else {
                        // New rows go in at itemCount - 1, the footer's position, so the footer
                        // stays last.
                        sourceAdapter.insertAll(it.records,
                            sourceAdapter.getItemCount() - 1)
                        // When more pages remain, the footer keeps its current state, which the
                        // update below redraws.
                        if (sourceCurrent > it.pages) {
                            listBottomItem.showNoMore()
                        }
                    }
                    // 替换原始底部
                    sourceAdapter.update(listBottomItem)
                }, Consumer {
                    // On failure only the footer changes. Rows already loaded stay, and
                    // sourceCurrent is not advanced.
                    sourceLoading = false
                    srl_source_list.isEnabled = true
                    // 列表加载出错显示
                    val tip = if (it is ApiException)
                        it.msg else getString(R.string.api_error)
                    listBottomItem.showError(tip)
                    sourceAdapter.update(listBottomItem)
                })
        addDisposable(disposable.also { sourceRequest = it })
    }

    /**
     * 显示车源筛选窗口
     */
    private fun showSourceFilterWindow(filterTab: FilterTab) {
        // Sends a click event named by plan and tab before opening. Plans other than the two
        // product types send none, and any tab other than brand, type or price counts as More.
        when (planType) {
            FinanceProduct.PRODUCT_TWO.type -> {
                BuriedHelper.sendCustomBuriedEvent(
                    when (filterTab) {
                        FilterTab.FILTER_TYPE_BRAND -> {
                            "KHC_SYH_Brand_click"
                        }
                        FilterTab.FILTER_TYPE_TYPE -> {
                            "KHC_SYH_Type_click"
                        }
                        FilterTab.FILTER_TYPE_PRICE -> {
                            "KHC_SYH_Price_click"
                        }
                        else -> {
                            "KHC_SYH_More_click"
                        }
                    }
                )
            }
            FinanceProduct.PRODUCT_ONE.type -> {
                BuriedHelper.sendCustomBuriedEvent(
                    when (filterTab) {
                        FilterTab.FILTER_TYPE_BRAND -> {
                            "KHC_QSH_Brand_click"
                        }
                        FilterTab.FILTER_TYPE_TYPE -> {
                            "KHC_QSH_Type_click"
                        }
                        FilterTab.FILTER_TYPE_PRICE -> {
                            "KHC_QSH_Price_click"
                        }
                        else -> {
                            "KHC_QSH_More_click"
                        }
                    }
                )
            }
        }

        // Returns without opening when the fragment has no context, after the click event has
        // already been sent.
        val ctx: Context = context ?: return
        // Reuses the popup cached for this tab. Only the first open builds one, wires its
        // listeners and caches it.
        filterShowPopup = filterPopups.get(filterTab.tabType)
        val defaultFilterTabs = FilterTab.getDefaultFilterTabs()
        if (filterShowPopup == null) {
            // Brand opens the brand popup and type opens the single choice popup. Price and every
            // remaining tab share FilterMorePopup, told apart by its boolean argument.
            filterShowPopup = when (filterTab) {
                FilterTab.FILTER_TYPE_BRAND -> {
                    // 品牌选择
                    val brandPopup = FilterBrandPopup(
                        ctx, defaultFilterTabs, filterTab
                    )
                    brandPopup.setFilter(sourceFilterInfo)
                    brandPopup.brandFilterSelected = object :
                        OnFilterBrandListener {
                        override fun brandFilter(filter: FilterBrandItem) {
                            sourceSelectedFilters.clear()
                            // Picking the all entry leaves the selection empty, so the list
                            // reloads unfiltered; any other brand becomes the only selection.
                            if (filter.filterKey != FilterItem.FILTER_KEY_ALL) {
                                sourceSelectedFilters.add(filter)
                            }
                            sourceFilterChange()
                            hideSourceFilterWindow()
                        }
                    }
                    brandPopup
                }
                FilterTab.FILTER_TYPE_PRICE -> {
                    // 价格选择
                    val moreFilter = FilterMorePopup(
                        ctx, true, defaultFilterTabs, filterTab
                    )
                    moreFilter.setFilter(sourceFilterInfo)
                    moreFilter.moreFilterSelected = object :
                        OnMoreFilterListener {
                        override fun moreFilter(filters: List<FilterItem>) {
                            sourceSelectedFilters.clear()
                            // All entries are dropped from the returned list, and the rest replace
                            // the whole selection.
                            for (filter in filters) {
                                if (filter.filterKey != FilterItem.FILTER_KEY_ALL) {
                                    sourceSelectedFilters.add(filter)
                                }
                            }
                            sourceFilterChange()
                            hideSourceFilterWindow()
                        }
                    }
                    moreFilter
                }
                FilterTab.FILTER_TYPE_TYPE -> {
                    // 车型选择
                    val normalFilterPopup = FilterNormalPopup(
                        ctx, defaultFilterTabs, filterTab
                    )
                    normalFilterPopup.setFilter(sourceFilterInfo)
                    normalFilterPopup.normalFilterSelected = object :
                        OnNormalFilterListener {
                        override fun normalFilter(filter: FilterItem) {
                            sourceSelectedFilters.clear()
                            if (filter.filterKey != FilterItem.FILTER_KEY_ALL) {
                                sourceSelectedFilters.add(filter)
                            }
                            sourceFilterChange()
                            hideSourceFilterWindow()
                        }
                    }
                    normalFilterPopup
                }
                else -> {
                    // 更多选项
                    val moreFilter = FilterMorePopup(
                        ctx, false, defaultFilterTabs, filterTab
                    )
                    moreFilter.setFilter(sourceFilterInfo)
                    moreFilter.moreFilterSelected = object :
                        OnMoreFilterListener {
                        override fun moreFilter(filters: List<FilterItem>) {
                            sourceSelectedFilters.clear()
                            for (filter in filters) {
                                if (filter.filterKey != FilterItem.FILTER_KEY_ALL) {
                                    sourceSelectedFilters.add(filter)
                                }
                            }
                            sourceFilterChange()
                            hideSourceFilterWindow()
                        }
                    }
                    moreFilter
                }
            }
            filterShowPopup?.setOnDismissListener {
                // However the popup closes, the active tab in the tab bar is cleared.
                view_source_filter_tab.setCurrentTab(null)
            }
            filterShowPopup?.tabClick = object : OnFilterPopupTabClickListener {
                override fun tabClick(filterTab: FilterTab) {
                    // Switching tabs inside an open popup closes it first. It then opens the other
                    // tab's popup, which becomes filterShowPopup.
                    hideSourceFilterWindow()
                    showSourceFilterWindow(filterTab)
                }

                override fun popupHide() {
                    hideSourceFilterWindow()
                }
            }
            filterPopups.put(filterTab.tabType, filterShowPopup)
        }
        // The popup, new or reused, is anchored to the top of view_container.
        filterShowPopup?.showAtLocation(view_container, Gravity.TOP, 0, 0)
    }

    /**
     * 隐藏车源筛选窗口
     */
    private fun hideSourceFilterWindow() {
        // Only dismisses the popup opened last. filterShowPopup still points at it after
        // dismissal, which is why the tab click checks isShowing.
        filterShowPopup?.dismiss()
    }

    /**
     * 获取车源筛选条件的接口
     */
    private fun getConditionObservable(): Observable<BaseResponse<SourceFilterInfo>> {
        // PRODUCT_TWO reads the conditions from the finance endpoint, and every other plan uses
        // spuCondition.
        if (planType == FinanceProduct.PRODUCT_TWO.type) {
            // 0首付
            return apiServe.spuConditionWithFinance(BaseRequest())
        }
        // 低月付
        return apiServe.spuCondition(BaseRequest())
    }

    /**
     * 获取车源列表的接口
     */
    private fun getListObservable(): Observable<BaseResponse<BasePageResponse<SourceInfo>>> {
        // The list uses the same split by plan. The request is built at call time from
        // sourceCurrent and the current selection.
        if (planType == FinanceProduct.PRODUCT_TWO.type) {
            // 0首付
            return apiServe.freeReplaceList(buildSourcePageRequest())
        }
        // 低月付
        return apiServe.easyRepaymentList(buildSourcePageRequest())
    }

    private fun buildSourcePageRequest(): SourcePageRequest {
        val pageRequest = SourcePageRequest()
        pageRequest.pageNo = sourceCurrent
        // Each selected item sets one request field by looking up its position in
        // sourceFilterInfo. A later item of the same type overwrites an earlier one, and types
        // with no selection stay unset. Example: a FILTER_TYPE_PRICE item with filterKey 2 sends
        // priceRanges[2].
        for (item: FilterItem in sourceSelectedFilters) {
            when (item.filterType) {
                // 品牌
                FilterItem.FILTER_TYPE_BRAND -> {
                    // Brand items carry group and brand positions instead of a flat key, so the
                    // brand is read from brandGroups[groupIndex].brands[brandIndex].
                    if (item is FilterBrandItem) {
                        val brandGroup: BrandGroup? =
                            sourceFilterInfo?.brandGroups
                                ?.get(item.groupIndex)
                        val brand = brandGroup?.brands?.get(item.brandIndex)
                        pageRequest.brand = brand?.brand
                    }
                }
                // 价格范围
                FilterItem.FILTER_TYPE_PRICE -> {
                    // Range filters send the RangeFilter entry itself, while car style and energy
                    // type send the entry's key.
                    pageRequest.priceRange = sourceFilterInfo?.priceRanges
                        ?.get(item.filterKey)
                }
                // 车型
                FilterItem.FILTER_TYPE_TYPE -> {
                    pageRequest.style = sourceFilterInfo?.carStyles
                        ?.get(item.filterKey)?.key
                }
                // 发动机排量范围
                FilterItem.FILTER_TYPE_DISPLACEMENT -> {
                    pageRequest.engineDisplacementRange =
                        sourceFilterInfo?.engineDisplacementRanges
                            ?.get(item.filterKey)
                }
                // 能源类型
                FilterItem.FILTER_TYPE_ENERGY -> {
                    pageRequest.energyType = sourceFilterInfo?.energyTypes
                        ?.get(item.filterKey)?.key
                }
                // 月供范围
                FilterItem.FILTER_MONTHLY_PAY -> {
                    pageRequest.payMonthlyRange =
                        sourceFilterInfo?.payMonthlyRanges
                            ?.get(item.filterKey)
                }
            }
        }
        return pageRequest
    }

}
