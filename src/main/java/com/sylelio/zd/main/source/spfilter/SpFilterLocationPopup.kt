/*
 * Location filter popup that offers a province list, a city list, a nationwide button and a
 * current-location button, and reports the choice through onFilterLocationSelect as a display name
 * plus an id string. reload fetches the area tree, drops entries whose currentId is 0, fills the
 * province adapter and then calls location(), which requests location permissions and starts
 * LocationHelper. Location results arrive on the LiveEventBus KEY_LOCATION channel. The first
 * result triggers autoLocationCallback, which matches the located names against the loaded tree.
 * Picking a province only fills the city list; a choice is reported only from a city, the
 * nationwide button or the location button.
 */
package com.sylelio.zd.main.source.spfilter

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.base.helper.LocationInfo
import com.sylelio.zd.base.util.SpannableUtils
import com.sylelio.zd.main.source.data.ProvCityInfo
import com.sylelio.zd.net.api.ApiServeProvider
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.popup_sp_filter_location.view.*

class SpFilterLocationPopup(context: Context, filterTabs: List<SpFilterTab>, myFilterTab: SpFilterTab): BaseSpFilterPopup(context, filterTabs, myFilterTab) {
    private val filterProvAdapter: FilterProvinceAdapter by lazy { FilterProvinceAdapter(context) }
    private val filterCityAdapter: FilterCityAdapter by lazy { FilterCityAdapter(context) }

    // Filtered area tree from reload; while it is null, autoLocationCallback reports (null, null).
    private var locationData: List<ProvCityInfo>? = null
    // Latest result from the bus, kept so the location button can match it again without starting
    // a new fix.
    private var autoLocationInfo: LocationInfo? = null
    // Lets only the first location result report a selection automatically; later results, such as
    // those from the refresh button, only update the label and button state.
    private var firstLocation = true

    // Receives (name, id), where id is "0" for nationwide, "provId", "provId#cityId", or both
    // values are null when nothing matched.
    var onFilterLocationSelect: ((String?, String?) -> Unit)? = null

    override fun getContentId(): Int = R.layout.popup_sp_filter_location

    init {
        contentView.rv_province.layoutManager = LinearLayoutManager(context)
        contentView.rv_city.layoutManager = LinearLayoutManager(context)
        contentView.rv_province.adapter = filterProvAdapter
        contentView.rv_city.adapter = filterCityAdapter
        filterProvAdapter.onFilterProvinceSelectedListener = { provinceBean ->
            filterProvAdapter.currentProv = provinceBean
            filterCityAdapter.setCityData(provinceBean)
            contentView.rv_city.visibility = View.VISIBLE
        }
        filterCityAdapter.onFilterCitySelectedListener = { cityBean ->
            filterCityAdapter.selectedCity = cityBean
            contentView.btn_location.isSelected = false
            contentView.btn_nationwide.isSelected = false
            onFilterLocationSelect?.invoke(cityBean.currentName,
                    if (cityBean.currentId != -1) "${cityBean.fatherId}#${cityBean.currentId}"
                    else "${cityBean.fatherId}")
        }
        contentView.btn_nationwide.setOnClickListener {
            filterProvAdapter.currentProv = null
            filterCityAdapter.selectedCity = null
            contentView.btn_location.isSelected = false
            contentView.btn_nationwide.isSelected = true
            onFilterLocationSelect?.invoke("全国", "0")
            contentView.rv_city.visibility = View.GONE
        }
        // Reuses the stored location result instead of requesting a new fix; the refresh button
        // does that.
        contentView.btn_location.setOnClickListener{
            filterProvAdapter.currentProv = null
            filterCityAdapter.selectedCity = null
            contentView.btn_nationwide.isSelected = false
            autoLocationCallback()
            contentView.rv_city.visibility = View.GONE
        }
        contentView.btn_location_refresh.setOnClickListener {
            location()
        }

        // The context is cast to LifecycleOwner, so it must be one or construction throws.
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java)
                .observe(context as LifecycleOwner,  Observer {
                    autoLocationInfo = it
                    if (it.success) {
                        contentView.tv_auto_location.text = SpannableUtils.getBuilder(it.cityName ?: "")
                            .setForegroundColor(Color.parseColor("#E6000000"))
                            .append("  当前定位")
                            .create()
                        contentView.btn_location.isEnabled = true
                    } else {
                        contentView.tv_auto_location.text = "获取不到当前定位"
                        // A failed fix disables the button so an unknown location cannot be
                        // selected.
                        contentView.btn_location.isEnabled = false
                    }
                    if (firstLocation) {
                        firstLocation = false
                        autoLocationCallback()
                    }
                })

        isInit = true
        reload()
    }

    override fun reload() {
        infoRequest(ApiServeProvider.getApiServe().querySpuAreaLocation(), Consumer {
            val list = arrayListOf<ProvCityInfo>()
            it.forEach { bean ->
                if (bean.currentId == null || bean.currentId != 0) {
                    list.add(bean)
                }
            }
            filterProvAdapter.setProvData(list)
            locationData = list
            // If a location result arrived before this data loaded, the first automatic callback
            // has already reported (null, null).
            location()
        })
    }

    private fun location() {
        contentView.tv_auto_location.text = "定位中..."
        // The context must be a FragmentActivity for RxPermissions; the subscription goes to the
        // base popup's disposables.
        val checkPer = RxPermissions(context as FragmentActivity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    LocationHelper.startLocation(context)
                } else {
                    LocationHelper.locationPermissionDenied()
                }
            }
        addDisposable(checkPer)
    }

    private fun autoLocationCallback() {
        if (locationData == null) {
            onFilterLocationSelect?.invoke(null, null)
        } else if (autoLocationInfo != null && autoLocationInfo!!.success) {
            contentView.btn_location.isSelected = true
            var provId = -1
            var cityId = -1
            // The first province whose name contains the located province wins, then the first matching city in it
            for (provBean in locationData!!) {
                // Uses a substring test, so a located province name matches any entry name that
                // contains it. A null province name becomes "?".
                if (provBean.currentName?.contains(this.autoLocationInfo?.provinceName ?: "?") == true) {
                    provId = provBean.currentId ?: -1
                    // When the city name equals the province name, the city search is skipped,
                    // cityId stays -1 and only the province id is sent.
                    if (this.autoLocationInfo?.cityName != this.autoLocationInfo?.provinceName && provBean.childItems != null) {
                        for (cityBean in provBean.childItems) {
                            if (cityBean.currentName?.contains(this.autoLocationInfo?.cityName ?: "?") == true) {
                                cityId = cityBean.currentId ?: -1
                                break
                            }
                        }
                    }
                    break
                }
            }
            // The reported name is always the located city name, not the matched list entry's
            // name.
            if (provId < 0) {
                onFilterLocationSelect?.invoke(null, null)
            } else if (cityId < 0) {
                onFilterLocationSelect?.invoke(this.autoLocationInfo?.cityName, "$provId")
            } else {
                onFilterLocationSelect?.invoke(this.autoLocationInfo?.cityName, "$provId#$cityId")
            }

        } else {
            onFilterLocationSelect?.invoke(null, null)
        }
    }
}
