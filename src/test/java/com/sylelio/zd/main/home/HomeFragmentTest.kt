package com.sylelio.zd.main.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.main.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

class HomeFragmentTest : AppTest() {

    @Test
    @Config(qualifiers = "h4000dp")
    fun explore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = { main.supportFragmentManager.findFragmentByTag("home") as HomeFragment }
        waitUntil { main.supportFragmentManager.findFragmentByTag("home")?.view != null }
        val rv = home().requireView().findViewById<RecyclerView>(R.id.rv_home)
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        for (i in 0 until rv.childCount) println("ROW $i ${rv.getChildAt(i).javaClass.simpleName} ${rv.getChildAt(i).height} ${texts(rv.getChildAt(i))}")
    }
}
