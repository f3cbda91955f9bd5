package com.sylelio.zd.main.source

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.since
import com.sylelio.zd.stubserver.StubServer
import com.sylelio.zd.web.WebActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The car tab (MainActivity's second tab) as a user opens it, with the helpers its tests share. */
abstract class CarTabCase : AppTest() {
    private var before: StubServer.Request? = null

    @Before
    fun markRequests() {
        before = server.requests.lastOrNull()
    }

    /** Opens MainActivity on the car tab, as MainActivity.createIntent does, with location allowed. */
    fun openCarTab(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        return Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.createIntent(RuntimeEnvironment.getApplication(), MainActivity.TAG_SOURCE)).setup().get()
    }

    fun MainActivity.carTab(): View = supportFragmentManager.findFragmentByTag(MainActivity.TAG_SOURCE)!!.requireView()

    /** The requests to [path] of this test that reached the server, oldest first. */
    fun requestsTo(path: String = LIST) = server.since(before, path)

    /** Runs the main looper 60 ms on (the list's footer asks for more 50 ms after it shows). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))

    companion object {
        const val LIST = "a/product/spu/v1/list/querySpuForSp.json"
    }
}

class SourceSpFragmentTest : CarTabCase() {

    private fun rows(rv: RecyclerView) = rv.adapter!!.itemCount

    private fun pages() = requestsTo().map { it.body!!.get("pageNo").asInt }

    /** Scrolls to the footer until it shows [until]; each time a waiting footer shows, it asks for the next page. */
    private fun scrollToTheEnd(rv: RecyclerView, until: String = "没有更多了") =
        waitUntil(20000) { rv.scrollToPosition(rows(rv) - 1); idle(); texts(rv).contains(until) }

    /** A finger pulls the list down, as a user pulls to refresh. */
    private fun pull(tab: View) {
        val srl = tab.findViewById<SwipeRefreshLayout>(R.id.srl_source_list)
        tab.findViewById<RecyclerView>(R.id.rv_source_list).scrollToPosition(0)
        idle()
        val t = SystemClock.uptimeMillis()
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 30..600 step 30) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100f, 600f, 0))
        assertTrue(srl.isRefreshing)
        // The refresh starts when the spinner's settle animation ends, which needs drawn frames that
        // Robolectric does not make (robolectric#5375), so that end is played here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
            .get(srl) as Animation.AnimationListener).onAnimationEnd(null)
    }

    @Test
    fun firstPageLoadsMoreToTheLastPageAndATapOpensTheCar() {
        val activity = openCarTab()
        val rv = activity.carTab().findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { texts(rv).contains("2023款 1.5L 自动舒适版") }
        assertEquals(6, rows(rv))
        scrollToTheEnd(rv)
        assertEquals(listOf(1, 2, 3), pages())
        assertEquals(13, rows(rv))

        rv.scrollToPosition(0)
        idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("${server.baseUrl}page/spu/SPU1001?ttId=android_khc_20103", started.getStringExtra("url"))
    }

    @Test
    fun pullToRefreshLoadsTheFirstPageAgain() {
        val tab = openCarTab().carTab()
        val rv = tab.findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { rows(rv) == 6 }
        scrollToTheEnd(rv)
        pull(tab)
        waitUntil { rows(rv) == 6 }
        assertEquals(listOf(1, 2, 3, 1), pages())
        assertTrue(texts(rv).contains("2023款 1.5L 自动舒适版"))
    }

    @Test
    fun aFailedPageShowsItsErrorAndRetryAsksForThatPageAgain() {
        server.failing = setOf(LIST)
        val rv = openCarTab().carTab().findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { texts(rv).contains("服务器出错") }
        assertTrue(texts(rv).contains("重新加载"))
        server.failing = emptySet()
        rv.findViewById<View>(R.id.base_btn_error_reload).performClick()
        waitUntil { rows(rv) == 6 }

        server.failing = setOf(LIST)
        scrollToTheEnd(rv, "服务器出错")
        server.failing = emptySet()
        rv.findViewHolderForAdapterPosition(rows(rv) - 1)!!.itemView.performClick()
        waitUntil { rows(rv) == 11 }
        assertEquals(listOf(1, 1, 2, 2), pages())
    }

    /** The server answers data:null when it finds no car. */
    @Test
    fun noCarsShowTheEmptyViewAndAnEmptyNextPageEndsTheList() {
        editCatalogue { it.add("cars", JsonArray()) }
        val tab = openCarTab().carTab()
        val rv = tab.findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { texts(rv).contains("暂无车源") }

        server.load(StubServer.DEFAULT_CATALOGUE)
        pull(tab)
        waitUntil { rows(rv) == 6 }
        editCatalogue { it.add("cars", JsonArray()) }
        scrollToTheEnd(rv)
        assertEquals(6, rows(rv))

        pull(tab)
        waitUntil { texts(rv).contains("暂无车源") }
    }
}
