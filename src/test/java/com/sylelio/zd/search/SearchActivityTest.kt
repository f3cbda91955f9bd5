/*
 * Robolectric tests for SearchActivity. Typing into the search field posts the text as paramKey to
 * path, and the answer fills the list. The tests read the list back as the texts of its rows.
 * Tapping a suggestion starts WebActivity, finishes the search, and stores the pick under the
 * "search_history" preference. A later open shows that history while the field holds fewer than
 * two characters. Tests seed history through PreferenceHelper before opening. They shape answers
 * with server.failing and server.onRequest, and use server.since(mark, path) to count only
 * requests made after a mark.
 */
package com.sylelio.zd.search

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.PreferenceHelper
import com.sylelio.zd.search.data.SearchInfo
import com.sylelio.zd.web.WebActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.sylelio.zd.since
import com.sylelio.zd.laidOut

class SearchActivityTest : AppTest() {

    private val path = "a/home/v1/spuList.json"

    /**
     * Each call builds and sets up a new activity instance, so a later call sees the history saved
     * by an earlier one.
     */
    private fun open(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun SearchActivity.rows(): List<String> = texts(findViewById<RecyclerView>(R.id.rv_main).laidOut())

    private fun SearchActivity.type(text: String) = findViewById<EditText>(R.id.et_search).setText(text)

    /**
     * Only rows currently attached as children of the list can be tapped; first throws
     * NoSuchElementException if no attached row shows the text.
     */
    private fun SearchActivity.tap(row: String) {
        val rv = findViewById<RecyclerView>(R.id.rv_main)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { row in texts(it) }.performClick()
    }

    @Test
    fun twoCharactersBringSuggestionsAndAPickOpensTheCarPageAndIsRemembered() {
        val search = open()
        search.type("大众")
        waitUntil { search.rows() == listOf("大众朗逸2023款 1.5L 自动舒适版", "大众途观L2023款 330TSI 两驱智享版") }
        // The request body carries the typed text unchanged as paramKey.
        assertEquals("大众", server.lastRequest(path)!!.body!!.get("paramKey").asString)

        search.tap("大众途观L2023款 330TSI 两驱智享版")
        // The picked suggestion opens its car page with the ttId parameter appended, and the
        // search screen finishes.
        val web = shadowOf(search).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(server.baseUrl + "page/spu/SPU1002?ttId=android_khc_20103", web.getStringExtra("url"))
        assertTrue(search.isFinishing)

        // A fresh screen with an empty field shows the history header row followed by the item
        // just picked.
        val again = open()
        waitUntil { again.rows() == listOf("搜索历史", "大众途观L2023款 330TSI 两驱智享版") }
    }

    @Test
    fun anEmptyAnswerAndAFailureShowTheirRowsAndRetryAsksAgain() {
        val search = open()
        search.type("zzz")
        // An answer with no items shows a single no-data row rather than an empty list.
        waitUntil { search.rows() == listOf("暂无数据") }

        // While the path is failing, the server answers with status 500, which appears as an error
        // row plus a reload row.
        server.failing = setOf(path)
        search.type("朗逸")
        waitUntil { search.rows() == listOf("HTTP 500 Internal Server Error", "重新加载") }
        // The mark is taken before the reload tap, so since(mark, path) counts only what the
        // reload itself asked; exactly one request is expected.
        val mark = server.requests.last()
        server.failing = emptySet()
        search.findViewById<View>(R.id.base_btn_error_reload).performClick()
        waitUntil { search.rows() == listOf("大众朗逸2023款 1.5L 自动舒适版") }
        assertEquals(1, server.since(mark, path).size)
    }

    /** Newer text is asked at once; an answer that comes late replaces neither its suggestions nor the history shown for shorter text. */
    @Test
    fun aLateAnswerReplacesNeitherNewerSuggestionsNorTheHistory() {
        PreferenceHelper.serializablePut("search_history", arrayListOf(SearchInfo("品牌1", "车系", "", server.baseUrl + "page/spu/SPU1001", "SPU1001")))
        // There is one latch per key, and onRequest blocks any request whose paramKey has a latch
        // until that latch is counted down.
        val held = mapOf("大众" to CountDownLatch(1), "本田" to CountDownLatch(1))
        // Held longer than waitUntil waits, shorter than the app's read timeout.
        server.onRequest = { held[it.body?.get("paramKey")?.asString]?.await(20, TimeUnit.SECONDS) }
        val search = open()
        // This helper waits for the expected rows, then releases the held answer for key. It then
        // drives the main looper 50 times with 20 ms sleeps so the late answer can arrive and be
        // handled, and checks that the rows did not change.
        fun answerComesLate(key: String, rows: List<String>) {
            waitUntil { search.rows() == rows }
            held.getValue(key).countDown()
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertEquals(rows, search.rows())
        }

        // lastOrNull is used because no request may have been made yet when the activity has just
        // opened.
        val mark = server.requests.lastOrNull()
        fun asked(key: String) = waitUntil { server.since(mark, path).any { it.body!!.get("paramKey").asString == key } }

        search.type("大众")
        asked("大众")
        // The answer for the newer text is not held, so its single suggestion shows first; only
        // then is the older held answer let through.
        search.type("朗逸")
        answerComesLate("大众", listOf("大众朗逸2023款 1.5L 自动舒适版"))

        search.type("本田")
        asked("本田")
        // Cutting the text to one character brings back the seeded history, and the held answer
        // released afterwards must not replace it.
        search.type("本")
        answerComesLate("本田", listOf("搜索历史", "品牌1车系"))
    }

    @Test
    fun historyIsNewestFirstAtMostFiveWithoutRepeatsAndClears() {
        // The seeded entries are 品牌1 to 品牌5, with car pages SPU1001 to SPU1005 in that order,
        // which fills history to its limit of five.
        val seeded = (1..5).map { SearchInfo("品牌$it", "车系", "", server.baseUrl + "page/spu/SPU100$it", "SPU100$it") }
        PreferenceHelper.serializablePut("search_history", ArrayList(seeded))
        var search = open()
        waitUntil { search.rows() == listOf("搜索历史", "品牌1车系", "品牌2车系", "品牌3车系", "品牌4车系", "品牌5车系") }
        search.type("Model")
        // Two rows means the answer for "Model" has replaced the six history rows.
        waitUntil { search.rows().size == 2 }
        search.tap("特斯拉Model 32023款 后轮驱动版")

        search = open()
        waitUntil { search.rows().size == 6 }
        search.tap("品牌4车系")
        assertEquals(server.baseUrl + "page/spu/SPU1004?ttId=android_khc_20103", shadowOf(search).nextStartedActivity.getStringExtra("url"))

        search = open()
        search.type("特")
        // Trace: the Tesla pick makes the history Tesla, 品牌1 to 品牌4, and 品牌5 falls off the end.
        // Tapping 品牌4 then moves it to the front instead of adding a repeat, giving 品牌4, Tesla,
        // 品牌1, 品牌2, 品牌3. A single character still shows this history.
        waitUntil { search.rows() == listOf("搜索历史", "品牌4车系", "特斯拉Model 32023款 后轮驱动版", "品牌1车系", "品牌2车系", "品牌3车系") }
        search.findViewById<View>(R.id.btn_clear).performClick()
        assertEquals(emptyList<String>(), search.rows())
        // Clearing removes the preference entirely, so reading it back gives null rather than an
        // empty list.
        assertNull(PreferenceHelper.serializableGet<ArrayList<SearchInfo>>("search_history"))
    }
}
