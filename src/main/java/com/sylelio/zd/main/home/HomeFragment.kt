/*
 * Drives the home screen: it loads home data from the API into a RecyclerView adapter and offers
 * pull-to-refresh, search, city selection and phone consultation, while also reacting to location
 * results. Both reload and refresh feed fillHomeInfo, which stores the banner product, replaces
 * the adapter contents and asks the server whether an order needs documents, showing
 * OrderAuthDialog if so. A scroll listener swaps the title background after 150dp of scrolling.
 * Once the activity title item reaches the top of the visible list, it triggers showEggs, which
 * shows a BannerDialog at most once per fragment instance and once per spuNo across launches,
 * through a stored preference.
 */
package com.sylelio.zd.main.home

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.helper.CustomPhoneHelper
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.base.helper.LocationInfo
import com.sylelio.zd.base.helper.PreferenceHelper
import com.sylelio.zd.base.util.dpToPx
import com.sylelio.zd.base.util.toSetting
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.main.CityServeActivity
import com.sylelio.zd.main.home.adapter.ActivityTitleItem
import com.sylelio.zd.main.home.adapter.AdapterHome
import com.sylelio.zd.main.home.data.HomeInfo
import com.sylelio.zd.main.home.data.HomeProcessor
import com.sylelio.zd.main.home.data.OrderAuthInfo
import com.sylelio.zd.main.home.data.RISK_STATE_WAIT_ADD
import com.sylelio.zd.main.source.data.SourceInfo
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.getApiServe
import com.sylelio.zd.net.api.infoRequest
import com.sylelio.zd.net.api.infoRequestWithoutStatus
import com.sylelio.zd.search.SearchActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class HomeFragment : BaseStatusFragment() {

    /**
     * Set on the first showEggs call whether or not a dialog is shown, so later scrolls never
     * retry for this fragment instance.
     */
    private var bannerShow: Boolean = false
    /**
     * Product from the latest home response; showEggs uses it as the dialog content and stores its
     * spuNo so the same product is not shown again.
     */
    private var bannerSource: SourceInfo? = null

    /**
     * Lazy so it is built once the fragment has a context; context!! throws if it is first touched
     * while detached.
     */
    private val homeAdapter by lazy {
        AdapterHome(context!!)
    }

    /**
     * One instance is passed to HomeProcessor.getHomeResponse on every fill, so the scroll
     * listener can look up its position with adapter.indexOf.
     */
    private val activityTitleItem = ActivityTitleItem("月付千元开好车")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showOrHideBar(false)

        view.findViewById<TextView>(R.id.btn_location).text = "杭州"
        view.findViewById<TextView>(R.id.btn_location).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_home_location, 0, 0, 0)
        view.findViewById<TextView>(R.id.btn_location).setOnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_homepage_LocationSelection_click")
            startActivity(Intent(context, CityServeActivity::class.java))
        }

        // Registers the location observer and requests location permissions.
        startLocation()

        view.findViewById<FrameLayout>(R.id.btn_search).setOnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_homepage_Search_click")
            startActivity(Intent(context, SearchActivity::class.java))
        }

        view.findViewById<TextView>(R.id.btn_source_consult).setOnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_homepage_TelephoneConsultation_click")
            CustomPhoneHelper.call(this)
        }

        // The refresh spinner starts 50dp and ends 100dp from the top, falling back to 0 when
        // there is no context.
        view.findViewById<SwipeRefreshLayout>(R.id.srl_home).setProgressViewOffset(false, (context?.dpToPx(50f) ?: 0), (context?.dpToPx(100f)
                ?: 0))
        view.findViewById<SwipeRefreshLayout>(R.id.srl_home).setOnRefreshListener {
            refresh()
        }
        view.findViewById<RecyclerView>(R.id.rv_home).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_home).adapter = homeAdapter
        view.findViewById<RecyclerView>(R.id.rv_home).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Threshold in pixels; 300 is used only if context is null when the listener is
            // created.
            val targetDistance: Int = context?.dpToPx(150f) ?: 300

            // Running sum of every dy since the listener was attached; it is not reset when the
            // list data is replaced.
            var scrollDistance = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                context?.run {
                    // Compares the state before and after adding dy so the backgrounds switch only
                    // when the threshold is crossed, e.g. with a target of 300, going from 290 to
                    // 310 shows the solid bar and going from 310 back to 295 restores the
                    // gradient.
                    val before = scrollDistance > targetDistance
                    scrollDistance += dy
                    if (!before && scrollDistance > targetDistance) {
                        view.findViewById<View>(R.id.bg_title_gradient).visibility = View.GONE
                        view.findViewById<View>(R.id.bg_title_solid).visibility = View.VISIBLE
                    } else if (before && scrollDistance <= targetDistance) {
                        view.findViewById<View>(R.id.bg_title_gradient).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.bg_title_solid).visibility = View.GONE
                    }
                }

                val layoutManager = recyclerView.layoutManager
                val adapter = recyclerView.adapter
                if (layoutManager is LinearLayoutManager && adapter is AdapterHome) {
                    val position = layoutManager.findFirstVisibleItemPosition()
                    val index = adapter.indexOf(activityTitleItem)
                    // A negative index means the title item is not in the list; otherwise this
                    // fires once the first visible row is at or past it, e.g. with the title at
                    // index 3 it fires when position 3 becomes first visible.
                    if (index < 0 || position < index) {
                        return
                    }
                    showEggs()
                }
            }
        })

        reload()
    }

    override fun supportVisible() {
        super.supportVisible()
        BuriedHelper.sendCustomBuriedEvent("KHC_page_homepage")
    }

    /**
     * Full load: pull-to-refresh stays disabled until the first successful response, so a swipe
     * cannot start a second request while this one is loading.
     */
    override fun reload() {
        super.reload()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_home).isEnabled = false
        infoRequest(getApiServe().homeBannerInfo(HomeProcessor.getHomeRequest()),
                Consumer<HomeInfo> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_home).isEnabled = true
                    fillHomeInfo(it)
                })
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Pull-to-refresh path: uses the request without status handling, clears the spinner on both
     * success and error, and ignores a null body.
     */
    private fun refresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_home).isRefreshing = true
        infoRequestWithoutStatus(getApiServe().homeBannerInfo(HomeProcessor.getHomeRequest()),
                Consumer<HomeInfo> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_home).isRefreshing = false
                    if (it != null) {
                        fillHomeInfo(it)
                    }
                }, Consumer<Throwable> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_home).isRefreshing = false
                    context?.toast(R.string.refresh_fail)
                })
    }

    /**
     * Every fill also re-queries the order documents, so each reload or successful refresh can
     * show OrderAuthDialog again.
     */
    private fun fillHomeInfo(homeInfo: HomeInfo) {
        getOrderAuthInfo()
        bannerSource = homeInfo.appSpuItemDTO
        homeAdapter.replaceAll(HomeProcessor.getHomeResponse(homeInfo, activityTitleItem))
    }

    /**
     * The observer ignores every location event once KEY_HAS_LOCATION is stored. It warns once if
     * locating failed, offering the system settings, or if the city name is missing or does not
     * contain the city shown on the button.
     */
    private fun startLocation() {
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java).observe(this, Observer {
            if (PreferenceHelper.getBoolean(KEY_HAS_LOCATION, false)) {
                return@Observer
            }

            if (!it.success) {
                AlertDialog.Builder(context)
                        .setTitle(R.string.location_city_no)
                        .setMessage(R.string.location_only_hangzhou)
                        .setPositiveButton(R.string.known, null)
                        .setNegativeButton(R.string.start_location) { _, _ ->
                            context?.toSetting()
                        }
                        .create()
                        .show()
            } else if (it.cityName == null || !it.cityName.contains("杭州")) {
                AlertDialog.Builder(context)
                        .setTitle(getString(R.string.location_city_no_hangzhou, it.cityName))
                        .setMessage(R.string.location_only_hangzhou)
                        .setPositiveButton(R.string.known, null)
                        .create()
                        .show()
            }

            // Stored even when no dialog was shown, so a successful fix inside the city also stops
            // future prompts.
            PreferenceHelper.putBoolean(KEY_HAS_LOCATION, true)
        })

        context?.let {
            // Added to the fragment's disposables; a denial is reported through LocationHelper
            // instead of starting location.
            addDisposable(RxPermissions(this)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe {
                        if (it) {
                            LocationHelper.startLocation(context!!)
                        } else {
                            LocationHelper.locationPermissionDenied()
                        }
                    })
        }
    }

    private fun showEggs() {
        if (bannerShow) {
            return
        }
        bannerShow = true

        if (null == context) {
            return
        }
        if (bannerSource == null) {
            return
        }

        // Skips the product whose spuNo matches the one stored when a dialog was last shown.
        if (PreferenceHelper.getString(KEY_EGGS_SPU_NO, "")!! == bannerSource!!.spuNo) {
            return
        }

        // Waits one second and re-checks isResumed so nothing appears if the user has left the
        // page meanwhile; the spuNo is saved only when the dialog is actually shown.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (isResumed) {
                PreferenceHelper.putString(KEY_EGGS_SPU_NO, bannerSource!!.spuNo)
                BannerDialog(context!!, bannerSource!!).show()
            }
        }, 1000)
    }

    /**
     * Errors are ignored. A dialog appears only when isNeedSubmit is true, using supplement
     * wording when riskState equals RISK_STATE_WAIT_ADD and submit wording otherwise, and both
     * open jumpLink.
     */
    private fun getOrderAuthInfo() {
        infoRequestWithoutStatus(ApiServeProvider.getApiServe().judgeDocument(BaseRequest()),
                Consumer<OrderAuthInfo> {
                    if (it != null && it.isNeedSubmit == true) {
                        // riskState 为 4 时需要补充资料
                        val needSupplement = it.riskState == RISK_STATE_WAIT_ADD
                        OrderAuthDialog(context!!
                                , if (needSupplement) "您需要补充资料" else "您有一个待提交信息的订单"
                                , if (needSupplement) it.documentRemind else "赶紧去提交吧，审核通过就可以买车了！"
                                , if (needSupplement) "去补充资料" else "去提交资料"
                                , it.jumpLink).show()
                    }
                }, Consumer<Throwable> {})
    }

    companion object {
        /**
         * Preference key holding the spuNo of the last product shown in BannerDialog.
         */
        const val KEY_EGGS_SPU_NO = "eggs_spu_no"
        /**
         * Preference key set once the first location result has been handled.
         */
        const val KEY_HAS_LOCATION = "has_location"
    }
}
