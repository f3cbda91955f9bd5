/*
 * Robolectric tests of SourceFragment hosted in a bare AppCompatActivity, run against the stub
 * server. host() posts the default filter on LiveEventBus, commits the fragment and then advances
 * the main-looper clock in 60 ms steps until both pages list cars. The helpers find each ViewPager
 * page through the tag FragmentPagerAdapter gives its fragments, read car titles, chips and popups
 * from the view tree, and read back the JSON body of the last list request to check which filter
 * fields were sent. Analytics events are parsed from the "MANAnalytics" log. server.failing,
 * onRequest and editCatalogue are set before host(), so the first requests already see them.
 */
package com.sylelio.zd.main.source

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.view.IndexView
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.main.source.data.SourceFilterFromWeb
import com.sylelio.zd.web.SchemeHelper
import com.sylelio.zd.web.WebActivity
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** SourceFragment, which no tab shows, hosted in a plain activity: page 0 is 随意换, page 1 轻松还. */
class SourceFragmentTest : AppTest() {

    /**
     * List request paths of page 0 (随意换) and page 1 (轻松还).
     */
    private companion object {
        const val FREE = "a/product/spu/v1/list/freeReplace.json"
        const val EASY = "a/product/spu/v1/list/easyRepayment.json"
    }

    /**
     * Set by host(); a helper called before it throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var source: SourceFragment

    /** Adds SourceFragment to an activity's container, after the default filter MainActivity posts on creation. */
    private fun host(loaded: () -> Boolean = { (0..1).all { models(it).isNotEmpty() } }) {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container needs an id so the fragment transaction can add into it.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST).post(SourceFilterFromWeb(0, null))
        source = SourceFragment()
        // commitNow adds the fragment synchronously, so its child fragment manager and pages can
        // be reached while settling.
        activity.supportFragmentManager.beginTransaction().add(container.id, source).commitNow()
        settle(loaded)
    }

    /** waitUntil with the clock moving on, for the work that the pages post with a delay. */
    private fun settle(done: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); done() }

    /**
     * FragmentPagerAdapter tags a page "android:switcher:<pager id>:<position>"; the result is
     * null while that page has not been created.
     */
    private fun page(i: Int): View? =
        source.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i")?.view

    private fun list(i: Int) = page(i)!!.findViewById<RecyclerView>(R.id.rv_source_list)

    private fun tabs(i: Int) = page(i)!!.findViewById<View>(R.id.view_source_filter_tab)

    private fun chipRow(i: Int) = page(i)!!.findViewById<View>(R.id.fl_filter_container)

    /** The models of the cars that page [i] shows. */
    private fun models(i: Int): List<String> = page(i)?.findViewById<View>(R.id.rv_source_list)
        ?.let { all(it) }.orEmpty().filter { it.id == R.id.tv_source_title }.map { (it as TextView).text.toString() }

    /**
     * Depth-first preorder that includes v itself: a group with children a and b gives [group, a,
     * a's descendants, b, b's descendants].
     */
    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** The content of the popup last shown, laid out. */
    private fun popup(): View {
        // Pending main-looper work runs first, so a popup shown by a posted task is the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle()
        // latestPopupWindow is the last popup shown even after it is dismissed; popupShowing()
        // tells the two states apart.
        return shadowOf(activity.application).latestPopupWindow.contentView
    }

    private fun popupShowing() = shadowOf(activity.application).latestPopupWindow.isShowing

    /**
     * A brand counts as highlighted only when its text colour equals this exact ARGB value.
     */
    private fun highlightedBrands(popup: View) = all(popup)
        .filter { it.id == R.id.tv_brand_name && (it as TextView).currentTextColor == Color.parseColor("#E6009CFF") }
        .map { (it as TextView).text.toString() }

    /**
     * !! fails the test when no request has been made on path.
     */
    private fun sent(path: String) = server.lastRequest(path)!!.body!!

    /** The filter fields of the last list request on [path]. */
    private fun filters(path: String) = sent(path).keySet() - setOf("ttid", "pageNo")

    /**
     * Keeps the text after "eventName=" up to the next comma or closing brace, for example
     * KHC_page_QSH; messages without it are dropped.
     */
    private fun events() = ShadowLog.getLogsForTag("MANAnalytics").mapNotNull { Regex("eventName=([^,}]+)").find(it.msg)?.groupValues?.get(1) }

    @Test
    fun bothProductPagesShowTheirPlansAndListsAndLoadToTheLastPage() {
        host()
        val pager = source.requireView().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(listOf("随意换", "轻松还"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // A set, because the two condition requests and the two list requests may arrive in any
        // order.
        assertEquals(
            setOf("a/resource/v1/spuConditionWithFinancePlan.json", "a/resource/v1/spuCondition.json", FREE, EASY),
            server.requests.takeLast(4).map { it.path }.toSet()
        )
        assertEquals(listOf("0首付", "送税险牌", "免费换车"), texts(page(0)!!.findViewById(R.id.rv_plan_tag)))
        assertEquals(listOf("低月费", "可换车"), texts(page(1)!!.findViewById(R.id.rv_plan_tag)))
        assertEquals(listOf("2023款 330TSI 两驱智享版", "2023款 2.0E 精英版"), models(0))
        assertEquals(listOf("2023款 1.5L 自动舒适版", "2023款 1.2T 先锋版"), models(1))
        // six cars of 随意换 at five a page: the footer loads page 2, the last, and then shows no more
        settle { list(0).scrollToPosition(list(0).adapter!!.itemCount - 1); "没有更多了" in texts(list(0)) }
        // Six cars at five a page make two pages, so the last list request asks for pageNo 2.
        assertEquals(2, sent(FREE).get("pageNo").asInt)
        assertEquals("2023款 40 TFSI 时尚动感型", models(0).last())
    }

    @Test
    fun aTapOnACarOpensItsPageAndSendsTheEventOfItsProduct() {
        host()
        tap(list(0), "2023款 330TSI 两驱智享版")
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // A car's URL carries its spuNo.
        assertEquals(server.baseUrl + "page/spu/SPU1002?ttId=android_khc_20103", web.getStringExtra("url"))
        tap(list(1), "2023款 1.5L 自动舒适版")
        // Each tap logs the click event of its product, followed by the shared frame event.
        assertEquals(
            listOf("KHC_SYH_ModelChoice_click", "KHC_homepage_AllModel_frame", "KHC_QSH_ModelChoice_click", "KHC_homepage_AllModel_frame"),
            events().filter { "Model" in it }
        )
    }

    @Test
    fun aFailedListShowsTheErrorAndReloadLoadsItAgain() {
        // Set before host(), so page 0's first list request fails and host() waits for the error
        // text instead of cars.
        server.failing = setOf(FREE)
        host { "服务器出错" in texts(list(0)) }
        server.failing = emptySet()
        // The reload succeeds because failing was cleared just before the tap.
        tap(list(0), "重新加载")
        settle { models(0).isNotEmpty() }
    }

    @Test
    fun webPickCarListOpensItsPageWithItsFiltersAndTheBrandPopupShowsTheBrand() {
        host()
        // the brand popup of 轻松还 was opened before, and closed from its own tab
        tap(tabs(1), "品牌")
        // Tapping the open popup's own tab in its tab bar dismisses it.
        tap(popup().findViewById(R.id.place_filter), "品牌")
        assertFalse(popupShowing())
        val value = """{"type":1,"param":{"brand":"本田","style":2,
            "priceRange":{"leftValue":"15","leftClosed":true,"rightValue":"20","rightClosed":false,"unitDesc":"万"}}}"""
        // The value is URL-encoded JSON; with type 1 the jump selects page 1 of the fragment
        // already hosted and also starts MainActivity on the source tab.
        SchemeHelper.schemeJump(activity, Uri.parse("khc://open.example/params?type=PickCarList&value=" + Uri.encode(value)))
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("source", main.getStringExtra("extra_tag"))
        assertEquals(1, source.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals("KHC_page_QSH", events().last())
        // Only one car matches brand, style and price together.
        settle { models(1) == listOf("2023款 240TURBO 两驱锋尚版") }
        assertEquals(listOf("本田", "SUV", "指导价: 15-20万", "重置"), texts(chipRow(1)))
        val sent = sent(EASY)
        // Exactly the three fields from the link are sent, and no others.
        assertEquals(setOf("brand", "style", "priceRange"), filters(EASY))
        assertEquals("本田", sent.get("brand").asString)
        assertEquals(2, sent.get("style").asInt)
        assertEquals("15", sent.getAsJsonObject("priceRange").get("leftValue").asString)
        tap(tabs(1), "品牌")
        // Reopening the brand popup highlights the brand picked by the link.
        assertEquals(listOf("本田"), highlightedBrands(popup()))
    }

    /** A brand picked while the next page is still on its way reloads the list with that brand alone. */
    @Test
    fun aPickWhileTheNextPageLoadsReplacesTheList() {
        val nextPage = CountDownLatch(1)
        // The hook blocks the answer to page 2 for up to ten seconds, until the latch is released.
        server.onRequest = { if (it.path == FREE && it.body!!.get("pageNo").asInt == 2) nextPage.await(10, TimeUnit.SECONDS) }
        host()
        // The footer asks for page 2 as it shows; its answer is held back.
        settle { list(0).scrollToPosition(list(0).adapter!!.itemCount - 1); sent(FREE).get("pageNo").asInt == 2 }
        tap(tabs(0), "品牌")
        tap(popup(), "比亚迪")
        // The brand request goes out while page 2 is still held back.
        settle { sent(FREE).has("brand") }
        nextPage.countDown()
        // Released only after the brand request, so the page 2 answer arrives late.
        settle { models(0) == listOf("2023款 DM-i 110KM 旗舰型") }
        // The looper keeps running a while so that the released page 2 answer has had time to
        // reach the list before the check below.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); Thread.sleep(10) }
        assertEquals(listOf("2023款 DM-i 110KM 旗舰型"), models(0))
    }

    @Test
    fun brandPopupPicksABrandOrAllBrandsAndReloadsTheList() {
        host()
        tap(tabs(0), "品牌")
        val brands = popup()
        assertEquals(listOf("全部品牌", "奥迪", "比亚迪"), texts(brands.findViewById(R.id.rv_filter_brand)).take(3))
        assertEquals(listOf("全部品牌"), highlightedBrands(brands))
        tap(brands, "比亚迪")
        assertFalse(popupShowing())
        settle { models(0) == listOf("2023款 DM-i 110KM 旗舰型") }
        assertEquals(listOf("比亚迪", "重置"), texts(chipRow(0)))
        assertEquals("比亚迪", sent(FREE).get("brand").asString)
        tap(tabs(0), "品牌")
        assertEquals(listOf("比亚迪"), highlightedBrands(popup()))
        tap(popup(), "全部品牌")
        settle { models(0).size == 2 }
        assertEquals(View.GONE, chipRow(0).visibility)
        assertEquals(emptySet<String>(), filters(FREE))
    }

    @Test
    fun aLetterOfTheBrandIndexScrollsToTheFirstBrandOfThatLetter() {
        // eleven more brands, G to S, each with a car of 随意换, make the brand list longer than the popup
        editCatalogue { json ->
            "GHJKLMNPQRS".forEach {
                // Each added brand gets its own letter and a 随意换 car, so it shows in page 0's
                // brand list.
                json.getAsJsonArray("brands").add(JsonParser.parseString("""{"name":"品牌$it","letter":"$it"}"""))
                json.getAsJsonArray("cars").add(JsonParser.parseString("""{"spuNo":"X$it","brand":"品牌$it","model":"$it","financeProduct":2}"""))
            }
        }
        host()
        tap(tabs(0), "品牌")
        val brands = popup()
        val index = brands.findViewById<IndexView>(R.id.view_filter_brand_index)
        // letters A B D F G H J K L M N P Q R S T: M is the tenth
        val y = (index.height - index.paddingTop - index.paddingBottom) / 16f * 9.5f + index.paddingTop
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.width / 2f, y, 0))
        // Runs the scroll the touch posts before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = brands.findViewById<RecyclerView>(R.id.rv_filter_brand)
        // scrolled down to it, the row lands at the bottom of the list
        val last = rv.layoutManager!!.findViewByPosition((rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())!!
        assertEquals("品牌M", last.findViewById<TextView>(R.id.tv_brand_name).text.toString())
    }

    @Test
    fun priceAndTypePopupsPickOneFilterAndTheirTabsSwitchOrClose() {
        host()
        tap(tabs(0), "类型")
        val type = popup()
        assertEquals(listOf("全部", "轿车", "SUV", "MPV"), texts(type.findViewById(R.id.rv_filter_normal)))
        // another tab in the popup's tab bar switches to that popup
        tap(type.findViewById(R.id.place_filter), "价格")
        val price = popup()
        assertEquals(
            listOf("按照月付筛选", "全部", "2000-3000元", "3000-5000元", "5000元以上", "按照指导价筛选", "全部", "15-20万", "20-30万", "30-50万"),
            texts(price.findViewById(R.id.rv_filter_more))
        )
        // The price popup has no bottom bar, so a single tap picks a price.
        assertEquals(View.GONE, price.findViewById<View>(R.id.layout_bottom).visibility)
        // one tap picks the price and closes the popup
        tap(price, "2000-3000元")
        assertFalse(popupShowing())
        settle { models(0) == listOf("2023款 2.0E 精英版", "2023款 DM-i 110KM 旗舰型") }
        assertEquals(listOf("月供: 2000-3000元", "重置"), texts(chipRow(0)))
        // "2000-3000元" is sent as payMonthlyRange with leftValue "2000".
        assertEquals("2000", sent(FREE).getAsJsonObject("payMonthlyRange").get("leftValue").asString)
        // a type replaces the price
        tap(tabs(0), "类型")
        tap(popup(), "SUV")
        settle { models(0) == listOf("2023款 330TSI 两驱智享版", "2023款 DM-i 110KM 旗舰型") }
        assertEquals(listOf("SUV", "重置"), texts(chipRow(0)))
        // Only style remains: a type replaces the price.
        assertEquals(setOf("style"), filters(FREE))
        // SUV is sent as style 2, the same value the link in the test above used.
        assertEquals(2, sent(FREE).get("style").asInt)
        // its own tab closes the popup
        tap(tabs(0), "价格")
        tap(popup().findViewById(R.id.place_filter), "价格")
        assertFalse(popupShowing())
    }

    @Test
    fun moreFiltersShowAsChipsThatDeleteOneOrResetAllAndNoMatchIsTheEmptyView() {
        host()
        tap(tabs(0), "更多")
        val more = popup()
        assertEquals(
            listOf("选择排量", "全部", "1.5L以下", "1.5-2.0L", "选择能源类型", "全部", "汽油", "纯电动", "插电混动"),
            texts(more.findViewById(R.id.rv_filter_more))
        )
        // Picks in the more popup take effect only after 确定.
        tap(more, "1.5L以下")
        tap(more, "纯电动")
        tap(more, "确定")
        assertFalse(popupShowing())
        // no car matches both: the server answers data null, which is the empty view
        settle { "暂无车源" in texts(list(0)) }
        assertEquals(listOf("1.5L以下", "纯电动", "重置"), texts(chipRow(0)))
        assertEquals(setOf("engineDisplacementRange", "energyType"), filters(FREE))
        // "1.5L以下" is sent as a range whose rightValue is "1.5".
        assertEquals("1.5", sent(FREE).getAsJsonObject("engineDisplacementRange").get("rightValue").asString)
        assertEquals(2, sent(FREE).get("energyType").asInt)
        // a chip's delete drops its filter only
        (all(chipRow(0)).first { it is TextView && it.text.toString() == "1.5L以下" }.parent as View)
            .findViewById<View>(R.id.iv_delete).performClick()
        // With the displacement filter gone, one electric car matches.
        settle { models(0) == listOf("2023款 后轮驱动版") }
        assertEquals(listOf("纯电动", "重置"), texts(chipRow(0)))
        assertEquals(setOf("energyType"), filters(FREE))
        tap(chipRow(0), "重置")
        settle { models(0).size == 2 }
        assertEquals(View.GONE, chipRow(0).visibility)
        // After a reset the list request carries no filter field at all.
        assertEquals(emptySet<String>(), filters(FREE))
    }
}
