package com.sylelio.zd.main.source.spfilter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.LocationInfo
import com.sylelio.zd.base.view.IndexView
import com.sylelio.zd.main.source.CarTabCase
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SpFilterPopupTest : CarTabCase() {

    private fun tapAndIdle(root: View, text: String) {
        tap(root, text)
        idle()
    }

    /** Opens the car tab and waits for its first page; gives the tab row and the car list. */
    private fun carTab(): Pair<View, RecyclerView> {
        val tab = openCarTab().carTab()
        val list = tab.findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { list.adapter!!.itemCount > 1 }
        return tab.findViewById<View>(R.id.view_sp_filter) to list
    }

    /** Taps a tab of the tab row and gives the popup it opens. */
    private fun openPopup(tabs: View, tabText: String): PopupWindow {
        tapAndIdle(tabs, tabText)
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.also { assertTrue(it.isShowing) }
    }

    /** Waits for the list answer to [pick] and gives the request's provinceCityString and brand. */
    private fun picked(list: RecyclerView, pick: () -> Unit): Pair<String?, String?> {
        val count = requestsTo().size
        pick()
        waitUntil { requestsTo().size == count + 1 && (list.parent as View).isEnabled }
        val body = requestsTo().last().body!!
        return body.get("provinceCityString")?.asString to body.get("brand")?.asString
    }

    /** The texts [view] draws itself (an IndexView draws its letters). */
    private fun drawnTexts(view: View): List<String> {
        val canvas = Canvas(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        return (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it).text }
    }

    @Test
    fun brandPopupShowsTheLetterGroupsAndAPickReloadsTheListWithThatBrand() {
        val (tabs, list) = carTab()
        val popup = openPopup(tabs, "品牌")
        val brands = popup.contentView.findViewById<RecyclerView>(R.id.rv_filter_brand)
        waitUntil { texts(brands).isNotEmpty() }
        assertEquals(1, requestsTo("a/resource/v1/spuCondition.json").size)
        assertEquals(listOf("全部品牌", "奥迪", "宝马", "本田", "比亚迪", "别克"), texts(brands).take(6))
        // A letter header is drawn over the space left above the first brand of each group only.
        val headed = (0 until brands.childCount).map { brands.getChildAt(it) }
            .filter { brands.layoutManager!!.getTopDecorationHeight(it) > 0 }.flatMap { texts(it) }
        assertEquals(listOf("奥迪", "宝马", "大众"), headed)
        assertEquals(listOf("A", "B", "D"), drawnTexts(brands).filter { it.length == 1 })

        assertEquals(null to "宝马", picked(list) { tapAndIdle(brands, "宝马") })
        assertFalse(popup.isShowing)
        assertEquals(listOf("宝马", "城市"), texts(tabs))
        assertEquals(listOf("2023款 325Li M运动套装"), texts(list).filter { it.startsWith("2023款") })

        openPopup(tabs, "宝马")
        assertEquals(null to null, picked(list) { tapAndIdle(brands, "全部品牌") })
        assertEquals(listOf("品牌", "城市"), texts(tabs))
    }

    /** A brand picked while the next page is still on its way reloads the list with that brand alone. */
    @Test
    fun aPickWhileTheNextPageLoadsReplacesTheList() {
        val nextPage = CountDownLatch(1)
        server.onRequest = { if (it.path == LIST && it.body!!.get("pageNo").asInt == 2) nextPage.await(10, TimeUnit.SECONDS) }
        val (tabs, list) = carTab()
        // The footer asks for page 2 as it shows; its answer is held back.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { idle(); requestsTo().size == 2 }
        val brands = openPopup(tabs, "品牌").contentView.findViewById<RecyclerView>(R.id.rv_filter_brand)
        waitUntil { texts(brands).isNotEmpty() }
        tapAndIdle(brands, "宝马")
        waitUntil { requestsTo().size == 3 }
        assertEquals("宝马", requestsTo().last().body!!.get("brand").asString)
        nextPage.countDown()
        waitUntil { (list.parent as View).isEnabled }
        repeat(20) { idle(); Thread.sleep(10) }
        assertEquals(listOf("2023款 325Li M运动套装"), texts(list).filter { it.startsWith("2023款") })
    }

    /** The index is given the letters of the brand list it is attached to. */
    @Test
    fun theLetterIndexShowsTheLettersAndATouchScrollsToTheirFirstBrand() {
        val (tabs, _) = carTab()
        val popup = openPopup(tabs, "品牌")
        val brands = popup.contentView.findViewById<RecyclerView>(R.id.rv_filter_brand)
        waitUntil { texts(brands).isNotEmpty() }
        val index = popup.contentView.findViewById<IndexView>(R.id.view_filter_brand_index)
        idle()
        assertEquals(listOf("A", "B", "D", "F", "T"), drawnTexts(index))
        assertFalse(texts(brands).contains("特斯拉"))

        // The five letters share the index's height; each letter scrolls to its group's first row.
        val row = index.height / 5f
        fun touch(i: Int) {
            val t = SystemClock.uptimeMillis()
            index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, row * i + row / 2, 0))
            index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, row * i + row / 2, 0))
            idle()
        }
        touch(4)
        assertEquals("特斯拉", texts(brands).last())
        touch(0)
        assertEquals("奥迪", texts(brands).first())
    }

    @Test
    fun cityPopupPicksACityAWholeProvinceOrTheWholeCountry() {
        val (tabs, list) = carTab()
        val popup = openPopup(tabs, "城市")
        val content = popup.contentView
        assertEquals(listOf("浙江省", "江苏省", "上海市", "广东省"), texts(content.findViewById(R.id.rv_province)))
        val cities = content.findViewById<RecyclerView>(R.id.rv_city)
        assertFalse(cities.isShown)
        tapAndIdle(content, "上海市")
        // A city named as its province is left out; the whole province stays.
        assertEquals(listOf("全上海市"), texts(cities))
        tapAndIdle(content, "浙江省")
        assertEquals(listOf("全浙江省", "杭州市", "宁波市", "温州市"), texts(cities))

        assertEquals("33#3301" to null, picked(list) { tapAndIdle(cities, "杭州市") })
        assertFalse(popup.isShowing)
        assertEquals(listOf("品牌", "杭州市"), texts(tabs))
        assertEquals(5, list.adapter!!.itemCount - 1)

        openPopup(tabs, "杭州市")
        assertEquals("33" to null, picked(list) { tapAndIdle(cities, "全浙江省") })
        assertEquals(listOf("品牌", "全浙江省"), texts(tabs))

        openPopup(tabs, "全浙江省")
        assertEquals("0" to null, picked(list) { tapAndIdle(content, "全国") })
        assertEquals(listOf("品牌", "全国"), texts(tabs))
        assertFalse(cities.isShown)
    }

    /**
     * The first result of locating applies itself (no fix here: no place sent); a later fix, posted as
     * LocationHelper posts one, only names the chip, whose tap picks the matching city or province.
     */
    @Test
    fun theLocationChipPicksTheLocatedCityItsProvinceOrNone() {
        val (tabs, list) = carTab()
        assertNull(requestsTo().single().body!!.get("provinceCityString"))
        val content = openPopup(tabs, "城市").contentView
        val label = content.findViewById<TextView>(R.id.tv_auto_location)
        val chip = content.findViewById<View>(R.id.btn_location)
        assertEquals("获取不到当前定位", label.text.toString())
        assertFalse(chip.isEnabled)
        fun locate(province: String, city: String) = LiveEventBus.get().with(LocationInfo.KEY_LOCATION)
            .post(LocationInfo(true, "定位成功", null, city, province, 120.15, 30.27))

        locate("浙江省", "杭州市")
        idle()
        assertEquals("杭州市  当前定位", label.text.toString())
        assertEquals(1, requestsTo().size)
        assertEquals("33#3301" to null, picked(list) { chip.performClick() })
        assertTrue(chip.isSelected)
        assertEquals(listOf("品牌", "杭州市"), texts(tabs))

        openPopup(tabs, "杭州市")
        locate("上海市", "上海市")
        assertEquals("31" to null, picked(list) { chip.performClick() })
        assertEquals(listOf("品牌", "上海市"), texts(tabs))

        openPopup(tabs, "上海市")
        locate("北京市", "北京市")
        assertEquals(null to null, picked(list) { chip.performClick() })
        assertEquals(listOf("品牌", "城市"), texts(tabs))
    }

    /** The first page waits for the city list; the city popup's retry starts it. */
    @Test
    fun aFailedCityListLeavesTheCarListWaitingUntilThePopupsRetry() {
        server.failing = setOf("a/location/querySpuAreaLocation.json")
        val tab = openCarTab().carTab()
        waitUntil { requestsTo("a/location/querySpuAreaLocation.json").isNotEmpty() }
        repeat(5) { idle() }
        assertTrue(requestsTo().isEmpty())
        val popup = openPopup(tab.findViewById(R.id.view_sp_filter), "城市")
        assertTrue(texts(popup.contentView).containsAll(listOf("服务器出错", "重新加载")))
        server.failing = emptySet()
        tapAndIdle(popup.contentView, "重新加载")
        val list = tab.findViewById<RecyclerView>(R.id.rv_source_list)
        waitUntil { list.adapter!!.itemCount == 6 }
        assertEquals(1, requestsTo().size)
        assertFalse(popup.isShowing)
    }
}
