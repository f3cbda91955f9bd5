/*
 * Robolectric tests of the mine tab, run against the stub server that AppTest provides. Each test
 * opens MainActivity on the "mine" tab and waits until the first row of the mine list shows the
 * expected greeting, since the data arrives after setup returns. It then reads the rows as lists
 * of their texts and taps views to check which activity, and which URL, each tap starts. The tests
 * call loginAs and editCatalogue before open(), so the tab's first homepage answer already
 * reflects them.
 */
package com.sylelio.zd.main.mine

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.main.MainActivity
import com.sylelio.zd.main.SettingActivity
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.laidOut
import com.sylelio.zd.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MineFragmentTest : AppTest() {

    /**
     * Path of the request that feeds the header; lastRequest on it shows which sessionId the tab
     * sent.
     */
    private val homepage = "a/user/v1/homepage.json"

    private fun open(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(RuntimeEnvironment.getApplication(), "mine")).setup().get()

    /** The rows of the mine list, laid out, as their shown texts. */
    private fun MainActivity.rows(): List<List<String>> {
        val rv = findViewById<RecyclerView>(R.id.rv_mine).laidOut()
        // childCount counts only the attached children, not adapter items, so rows outside the
        // laid-out area are not in the result.
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    private fun MainActivity.header() = rows().first()

    private fun MainActivity.startedUrl(): String {
        // nextStartedActivity removes the intent from the shadow's queue, so each call reads a
        // different start.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("url")!!
    }

    @Test
    fun guestSeesTheLoginLinkAndTheRowsOpenSettingsAndTheCalculator() {
        val main = open()
        // The list shows once an answer has replaced the progress view.
        waitUntil { main.header().firstOrNull() == "您还未登录，请登录" }
        assertEquals(listOf("您还未登录，请登录", "暂无订单", "快去挑选心仪的车吧"), main.header())
        // A guest's homepage request carries no sessionId.
        assertNull(server.lastRequest(homepage)!!.sessionId)

        val user = main.findViewById<TextView>(R.id.tv_user)
        (user.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(user) }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val rv = main.findViewById<RecyclerView>(R.id.rv_mine)
        // Indices from rows() match child positions because both come from getChildAt; a missing
        // row gives -1, then a null child and a failure.
        rv.getChildAt(main.rows().indexOf(listOf("设置"))).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        rv.getChildAt(main.rows().indexOf(listOf("购车计算器"))).performClick()
        // A guest's calculator URL carries only ttId, with no sessionId.
        assertEquals(server.baseUrl + "page/calculator?ttId=android_khc_20103", main.startedUrl())
    }

    @Test
    fun userSeesTheMaskedPhoneTheOrderAndTheReviewButton() {
        loginAs("13800000001")
        val main = open()
        // The masked phone keeps three leading and four trailing digits: 13800000001 becomes
        // 138****0001.
        waitUntil { main.header().firstOrNull() == "您好，138****0001" }
        assertEquals(listOf("您好，138****0001", "用车中", "丰田 凯美瑞", "2023款 2.0E 精英版", "待补充资料", "去提交"), main.header())

        // Order pages for a logged-in user carry both sessionId and ttId.
        val params = "?sessionId=${UserHelper.sessionId}&ttId=android_khc_20103"
        main.findViewById<View>(R.id.btn_auth_submit).performClick()
        assertEquals(server.baseUrl + "page/order/880001/document$params", main.startedUrl())
        main.findViewById<View>(R.id.layout_title).performClick()
        assertEquals(server.baseUrl + "page/order/880001$params", main.startedUrl())

        // Logged out in the settings and back on the tab, the header opens no order.
        Robolectric.buildActivity(SettingActivity::class.java).setup().get().logout()
        waitUntil { UserHelper.sessionId == null }
        // Leaving the tab and coming back makes it read the logged-out state.
        main.findViewById<View>(R.id.btn_main_home).performClick()
        main.findViewById<View>(R.id.btn_main_mine).performClick()
        waitUntil { main.header().firstOrNull() == "您还未登录，请登录" }
        main.findViewById<View>(R.id.layout_title).performClick()
        // The sequence drains every remaining start of main until the first null, so starts left
        // over from earlier steps are checked as well.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == WebActivity::class.java.name })
    }

    @Test
    fun reviewStateDecidesTheButtonAndAPassedOrderShowsItsState() {
        // With riskState set to 0 on the first user's order, the header ends in the review state
        // and a detail button instead of the submit button.
        editCatalogue { it.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("order").addProperty("riskState", 0) }
        loginAs("13800000001")
        var main = open()
        waitUntil { main.header().firstOrNull() == "您好，138****0001" }
        assertEquals(listOf("审核中", "查看详情 >"), main.header().takeLast(2))
        main.findViewById<View>(R.id.btn_auth_detail).performClick()
        assertEquals(server.baseUrl + "page/order/880001/document?sessionId=${UserHelper.sessionId}&ttId=android_khc_20103", main.startedUrl())

        // A new MainActivity is opened for each user; the earlier one is left as it is.
        loginAs("13800000002")
        main = open()
        waitUntil { main.header().firstOrNull() == "您好，138****0002" }
        // This order's header has five texts and no button text.
        assertEquals(listOf("您好，138****0002", "用车中", "比亚迪 宋PLUS", "2023款 DM-i 110KM 旗舰型", "待提车"), main.header())

        loginAs("13800000009")
        main = open()
        waitUntil { main.header().firstOrNull() == "您好，138****0009" }
        assertEquals(listOf("您好，138****0009", "暂无订单", "快去挑选心仪的车吧"), main.header())
    }
}
