package com.sylelio.zd.main.source

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.LocationHelper
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.web.WebActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal const val SP_LIST = "a/product/spu/v1/list/querySpuForSp.json"

/** Opens MainActivity on the car tab, as MainActivity.createIntent does, with location allowed. */
internal fun openCarTab(): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java,
        MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.TAG_SOURCE)).setup().get()
}

internal fun MainActivity.carTab(): View = supportFragmentManager.findFragmentByTag(MainActivity.TAG_SOURCE)!!.requireView()

/** The pageNo of each car list request that reached the server, oldest first. */
internal fun AppTest.listPages() = AppTest.server.requests.filter { it.path == SP_LIST }.map { it.body!!.get("pageNo").asInt }

class SourceSpFragmentTest : AppTest() {

    /** No fix is kept from an earlier test (LocationHelper keeps one), so this tab locates afresh. */
    @Before
    fun noKeptLocation() = LocationHelper.locationPermissionDenied()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))

    private fun rows(rv: RecyclerView) = rv.adapter!!.itemCount

    @Test
    fun firstPageLoadsMoreToTheLastPageAndATapOpensTheCar() {
        val activity = openCarTab()
        val tab = activity.carTab()
        val rv = tab.findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { texts(rv).contains("2023款 1.5L 自动舒适版") }
        assertEquals(6, rows(rv))
        waitUntil { rv.scrollToPosition(rows(rv) - 1); idle(); texts(rv).contains("没有更多了") }
        assertEquals(listOf(1, 2, 3), listPages())
        assertEquals(13, rows(rv))

        rv.scrollToPosition(0)
        idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("${server.baseUrl}page/spu/SPU1001?ttId=android_khc_20103", started.getStringExtra("url"))
    }
}
