package com.sylelio.zd.main.source

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.main.source.data.SourceFilterFromWeb
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SourceFragmentTest : AppTest() {

    private lateinit var activity: AppCompatActivity
    private lateinit var source: SourceFragment

    /** Hosts SourceFragment as a caller would: added to an activity's container, both pages loaded. */
    private fun host() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        // The default filter that MainActivity posts on creation: it makes the pages load their lists.
        LiveEventBus.get().with(SourceFilterFromWeb.KEY_SOURCE_REQUEST).post(SourceFilterFromWeb(0, null))
        source = SourceFragment()
        activity.supportFragmentManager.beginTransaction().add(container.id, source).commitNow()
        settle { (0..1).all { models(it).isNotEmpty() } }
    }

    /** Like waitUntil, with the clock moving on, for the work that the pages post with a delay. */
    private fun settle(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); done() }

    private fun page(i: Int) =
        source.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i") as SourceSubFragment

    private fun list(i: Int) = page(i).requireView().findViewById<RecyclerView>(R.id.rv_source_list)

    /** The models of the cars that page [i] shows. */
    private fun models(i: Int): List<String> {
        val rv = source.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$i")
            ?.view?.findViewById<RecyclerView>(R.id.rv_source_list) ?: return emptyList()
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_source_title)?.text?.toString() }
    }

    @Test
    fun explore() {
        host()
        println("P0 " + texts(page(0).requireView()))
        println("P1 " + texts(page(1).requireView()))
        println(server.requests.map { it.path + " " + it.body })
    }
}
