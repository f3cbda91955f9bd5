/*
 * Shows the served cities followed by location hints. onCreate attaches the adapter and seeds it
 * with the one served city. It then subscribes to location results, and each result becomes a hint
 * row appended after the city, with its styled text built in the observer.
 */
package com.sylelio.zd.main

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.helper.LocationInfo
import com.sylelio.zd.base.util.SpannableUtils

class CityServeActivity : BaseStatusActivity() {

    private val cityServeAdapter by lazy { CityServeAdapter(this) }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_city_serve
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_city_serve)
        findViewById<RecyclerView>(R.id.rv_city).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_city).adapter = cityServeAdapter
        cityServeAdapter.addAll(mutableListOf(CityServe(false, "杭州")))
        startLocation()
    }

    // Appends a hint item built from the sticky location result; the located city is shown only when it is not a served one
    private fun startLocation() {
        // Sticky observation delivers the last posted result once the activity is started, and
        // later posts too; each delivery appends another hint row rather than replacing one.
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java).observeSticky(this, Observer {
            val spanBuilder = SpannableUtils.getBuilder("")
            if (!it.success) {
                spanBuilder.append(getString(R.string.location_fail)).append("\n")
            } else if (it.cityName?.contains("杭州") != true) {
                // Reached on success when the city name is null or lacks the served city, so the
                // located city is shown above the hint.
                spanBuilder.append(getString(R.string.location_suc_city)).append(it.cityName + "\n").setForegroundColor(Color.parseColor("#CC000000"))
            }
            spanBuilder.append(getString(R.string.location_hint))
            cityServeAdapter.add(CityServe(true, spanBuilder.create()))
        })
    }
}
