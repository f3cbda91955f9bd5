/*
 * Checks the home feed in MainActivity's home tab. The fragment requests homeInfo for a fixed list
 * of position numbers and builds AdapterHome rows from the answer, and each row opens a
 * WebActivity url when tapped. Positions left out of the answer drop their rows. A failed first
 * load shows the error view with pull-to-refresh off until a reload succeeds, while a failed
 * refresh toasts and keeps the rows. After launch, the fragment can also show an OrderAuthDialog
 * for a logged-in user whose order needs more, and a BannerDialog once per eggSpuNo after the feed
 * is scrolled to the activities.
 */
package com.sylelio.zd.main.home

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.main.home.adapter.ActivityItem
import com.sylelio.zd.main.home.adapter.AdapterHome
import com.sylelio.zd.main.home.adapter.BannerItem
import com.sylelio.zd.main.home.adapter.DreamCarItem
import com.sylelio.zd.main.home.adapter.PlansItem
import com.sylelio.zd.main.home.adapter.TagItem
import com.sylelio.zd.web.WebActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeFragmentTest : AppTest() {

    private val homeInfo = "a/home/v2/homeInfo.json"
    private lateinit var main: MainActivity


    /** MainActivity opens on its first tab, the home feed; waits for the first answer. */
    private fun openHome(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment's view exists only after its transaction runs, so the test polls for it
        // first.
        waitUntil { main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_HOME)?.view != null }
        val view = main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_HOME)!!.requireView()
        // Returns once the first answer has arrived, whether it filled rows or showed the error
        // view.
        waitUntil { view.findViewById<View>(R.id.base_btn_error_reload)?.isShown == true || rows(view).isNotEmpty() }
        return view
    }

    /**
     * Lists only laid-out children, so rows off screen are not included.
     */
    private fun rows(home: View) = home.findViewById<RecyclerView>(R.id.rv_home).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /** The url of the web page a tap on [view] opens. */
    private fun opened(view: View): String? {
        view.performClick()
        // Returns null when the tap started nothing, or started something other than a
        // WebActivity.
        return shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == WebActivity::class.java.name }?.getStringExtra("url")
    }

    /**
     * Every web url the feed opens is under the server's base url with this ttId query.
     */
    private fun page(path: String) = "${server.baseUrl}$path?ttId=android_khc_20103"

    /**
     * Returns null once the latest dialog has been dismissed.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * The 4000dp-tall screen lets the list lay out every row at once, so rows() sees all of them.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    fun feedShowsEverySectionAndEachTapOpensItsPage() {
        val home = openHome()
        // The request names these nine positions in this order.
        assertEquals(listOf("POSITION_BANNER", "POSITION_MID", "POSITION_MUSKETS_1", "POSITION_MUSKETS_2", "POSITION_MUSKETS_3",
            "POSITION_EXPLORE", "PRICE_INTERVAL_2000", "PRICE_INTERVAL_3000", "PRICE_INTERVAL_5000"),
            server.lastRequest(homeInfo)!!.body!!.getAsJsonArray("positionNos").map { it.asString })
        val (banner, tags, plans, intro, dream) = rows(home)
        // Destructuring stops at five, so the sixth row, the activity title, is taken by index,
        // and the remaining rows are activity blocks.
        val title = rows(home)[5]
        val activities = rows(home).drop(6)
        assertEquals(listOf("品质车源", "低首付", "灵活换车"), texts(tags))
        // 随意换 takes the financialType 2 cars (no down payment), 轻松还 the type 1 cars with theirs.
        val plan = plans.findViewById<RecyclerView>(R.id.rv_plan)
        assertEquals(listOf("「随意换」用车方案 年年免费换新车", "0首付押金可退", "送税包险", "每12期免费换车",
            "0首付", "大众 途观L", "月供3980元", "0首付", "丰田 凯美瑞", "月供2890元", "0首付", "比亚迪 宋PLUS", "月供2680元"),
            texts(plan.getChildAt(0)))
        assertEquals(listOf("「轻松还」用车方案 低月付开豪车", "低月付 仅指导价1%", "每12期可换车", "大众 朗逸", "月供1680元", "首付2.44万",
            "丰田 卡罗拉", "月供1780元", "首付2.6万", "本田 CR-V", "月供2560元", "首付3.74万"), texts(plan.getChildAt(1)))
        assertEquals(listOf("寻找你的梦想座驾", "海量车型，总有一款适合你 >"), texts(dream))
        assertEquals(listOf("月付千元开好车"), texts(title))
        // The car names in each activity block are the texts that contain a space, keeping only
        // the part after it: 大众 朗逸 becomes 朗逸.
        assertEquals(listOf(listOf("朗逸", "卡罗拉"), listOf("CR-V", "宋PLUS", "凯美瑞", "汉"), listOf("Model 3", "途观L", "Model Y", "3系")),
            activities.map { a -> texts(a).filter { it.contains(' ') }.map { it.substringAfter(' ') } })

        // The banner starts on its first picture, with one dot per picture.
        val pager = (banner as ViewGroup).getChildAt(0) as ViewPager
        assertEquals(2, (banner.getChildAt(1) as ViewGroup).childCount)
        // The page now shown is the child whose left edge sits at the pager's scroll position.
        val current = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        assertEquals(page("page/spu/SPU1002"), opened(current))
        val secondPlanFirstCar = plan.getChildAt(1).findViewById<RecyclerView>(R.id.rv_plan_car).getChildAt(0)
        assertEquals(page("page/spu/SPU1001"), opened(secondPlanFirstCar))
        assertEquals(page("page/intro/replace"), opened(intro.findViewById(R.id.iv_intro_second)))
        assertEquals(page("page/explore"), opened(dream))
        // The second activity block is the one for the 3000 interval.
        assertEquals(page("page/interval/3000"), opened(activities[1].findViewById(R.id.iv_bg)))
        assertEquals(page("page/spu/SPU1007"), opened(activities[1].findViewById<RecyclerView>(R.id.rv_activity_car).getChildAt(3)))
        // Two pictures turn by themselves every three seconds.
        val shown = pager.currentItem
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds of looper time move the banner on by one page.
        assertEquals(shown + 1, pager.currentItem)
    }

    @Test
    @Config(qualifiers = "h4000dp")
    fun sectionsFollowThePositionsGivenAndOneBannerStandsStill() {
        editCatalogue { c ->
            val positions = c.getAsJsonObject("home").getAsJsonArray("positions")
            positions.removeAll { it.asJsonObject["positionNo"].asString.let { no -> no.startsWith("PRICE_INTERVAL") || no == "POSITION_MUSKETS_3" } }
            // Leaves the banner with one element and drops the intervals and the third
            // introduction position.
            positions[0].asJsonObject.getAsJsonArray("elements").remove(1)
        }
        val home = openHome()
        // Without all three introductions and without any interval, neither they nor the activity title.
        val adapter = home.findViewById<RecyclerView>(R.id.rv_home).adapter as AdapterHome
        // The rows left are banner, tags, plans and dream car, with no introduction, title or
        // activity row.
        assertEquals(listOf(BannerItem::class, TagItem::class, PlansItem::class, DreamCarItem::class), adapter.data.map { it::class })
        val banner = rows(home)[0] as ViewGroup
        val pager = banner.getChildAt(0) as ViewPager
        // A single picture gets no dots, and four seconds later the pager has not turned.
        assertEquals(0, (banner.getChildAt(1) as ViewGroup).childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun failedLoadShowsTheErrorViewAndReloadFillsTheFeed() {
        server.failing = setOf(homeInfo)
        val home = openHome()
        assertEquals("服务器出错", home.findViewById<TextView>(R.id.base_tv_error_msg).text.toString())
        // No pull to refresh before a first load has succeeded.
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.srl_home).isEnabled)
        server.failing = emptySet()
        // The reload button asks again; the rows arrive and the error view goes.
        home.findViewById<View>(R.id.base_btn_error_reload).performClick()
        waitUntil { rows(home).isNotEmpty() }
        assertFalse(home.findViewById<View>(R.id.base_btn_error_reload).isShown)
        // Once a load has succeeded, pull-to-refresh is enabled.
        assertTrue(home.findViewById<SwipeRefreshLayout>(R.id.srl_home).isEnabled)
    }

    @Test
    fun pullToRefreshLoadsTheFeedAgainAndAFailureToastsAndKeepsIt() {
        val home = openHome()
        val srl = home.findViewById<SwipeRefreshLayout>(R.id.srl_home)
        // A drag's end is reported from drawing, which Robolectric does not do: the listener the
        // fragment set is called as the spinner's end would call it.
        fun pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Kept so that its identity can show the pull sent a new request.
        val asked = server.lastRequest(homeInfo)
        // Without the 5000 interval the feed has two activity blocks.
        editCatalogue { it.getAsJsonObject("home").getAsJsonArray("positions").removeAll { p -> p.asJsonObject["positionNo"].asString == "PRICE_INTERVAL_5000" } }
        pull()
        waitUntil { !srl.isRefreshing }
        assertNotSame(asked, server.lastRequest(homeInfo))
        // The refreshed answer replaced the rows, so there are now two activity blocks.
        assertEquals(2, (home.findViewById<RecyclerView>(R.id.rv_home).adapter as AdapterHome).data.count { it is ActivityItem })

        server.failing = setOf(homeInfo)
        pull()
        waitUntil { !srl.isRefreshing }
        // A failed refresh toasts 刷新失败 and leaves the earlier rows in place.
        assertEquals("刷新失败", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertTrue(rows(home).isNotEmpty())
    }

    @Test
    fun aUserAskedForDocumentsGetsTheOrderDialogThatOpensTheirPage() {
        // This user's order asks for documents, which the dialog reports after launch.
        loginAs("13800000001")
        openHome()
        waitUntil { shownDialog() is OrderAuthDialog }
        val dialog = shownDialog()!!
        assertEquals(listOf("您需要补充资料", "请补充近6个月的银行流水", "去补充资料"), texts(dialog.window!!.decorView))
        val url = opened(dialog.findViewById(R.id.btn_submit))!!
        // The url carries the order number, the user's session id and the ttId.
        assertTrue(url, url.matches(Regex("${server.baseUrl}page/order/880001/document\\?sessionId=\\w+&ttId=android_khc_20103")))
        // The dialog closes when its button is tapped.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun orderDialogTextFollowsTheRiskStateAndGuestsGetNone() {
        val earlier = server.lastRequest("a/order/document/judgeDocument")
        openHome()
        // Waits for the guest's document check, so that the half-second wait below starts after
        // its answer.
        waitUntil { server.lastRequest("a/order/document/judgeDocument") !== earlier }
        // A guest's answer needs nothing: no dialog comes in the next half second.
        assertFalse(runCatching { waitUntil(500) { shownDialog() != null } }.isSuccess)

        // riskState 3 (资质修改) asks for a first submission, with the app's own words.
        editCatalogue { it.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("order").addProperty("riskState", 3) }
        loginAs("13800000001")
        openHome()
        waitUntil { shownDialog() is OrderAuthDialog }
        assertEquals(listOf("您有一个待提交信息的订单", "赶紧去提交吧，审核通过就可以买车了！", "去提交资料"), texts(shownDialog()!!.window!!.decorView))
    }

    @Test
    fun bannerDialogShowsOncePerSpuNoAfterScrollingToTheActivities() {
        fun scrollToActivities(home: View): Dialog? {
            // A very long scroll lands at the end of the list, where the activities are.
            home.findViewById<RecyclerView>(R.id.rv_home).scrollBy(0, 100000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return shownDialog()
        }
        var home = openHome()
        // Not before the activity title has reached the top.
        home.findViewById<RecyclerView>(R.id.rv_home).scrollBy(0, 200)
        // Two seconds of looper time give any delayed dialog the chance to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shownDialog())
        // Past 150dp the title bar turns solid.
        assertTrue(home.findViewById<View>(R.id.bg_title_solid).isShown)
        // The full scroll brings the BannerDialog for the catalogue's eggSpuNo within a second.
        val dialog = scrollToActivities(home) as BannerDialog
        assertEquals(listOf("比亚迪宋PLUS", "月供 2680元", "立即查看"), texts(dialog.window!!.decorView))
        assertEquals(page("page/spu/SPU1008"), opened(dialog.findViewById(R.id.btn_jump)))
        // Tapping 立即查看 opens the spu page and closes the dialog.
        assertFalse(dialog.isShowing)

        // The same spuNo is not shown again, another one is.
        home = openHome()
        // A new launch with the same eggSpuNo shows no dialog.
        assertNull(scrollToActivities(home))
        editCatalogue { it.getAsJsonObject("home").addProperty("eggSpuNo", "SPU1012") }
        home = openHome()
        // A new spuNo brings the dialog back, named after that car.
        assertEquals("宝马3系", (scrollToActivities(home) as BannerDialog).findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
