package com.sylelio.zd.search

import android.view.View.MeasureSpec
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.PreferenceHelper
import com.sylelio.zd.search.data.SearchInfo
import com.sylelio.zd.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SearchActivityTest : AppTest() {

    private val path = "a/home/v1/spuList.json"

    private fun open(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun SearchActivity.rows(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.rv_main)
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return texts(rv)
    }

    private fun SearchActivity.type(text: String) = findViewById<EditText>(R.id.et_search).setText(text)

    private fun SearchActivity.tap(row: String) {
        val rv = findViewById<RecyclerView>(R.id.rv_main)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { row in texts(it) }.performClick()
    }

    @Test
    fun twoCharactersBringSuggestionsAndAPickOpensTheCarPageAndIsRemembered() {
        val search = open()
        search.type("大众")
        waitUntil { search.rows() == listOf("大众朗逸2023款 1.5L 自动舒适版", "大众途观L2023款 330TSI 两驱智享版") }
        assertEquals("大众", server.lastRequest(path)!!.body!!.get("paramKey").asString)

        search.tap("大众途观L2023款 330TSI 两驱智享版")
        val web = shadowOf(search).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(server.baseUrl + "page/spu/SPU1002?ttId=android_khc_20103", web.getStringExtra("url"))
        assertTrue(search.isFinishing)

        val again = open()
        waitUntil { again.rows() == listOf("搜索历史", "大众途观L2023款 330TSI 两驱智享版") }
    }
}
