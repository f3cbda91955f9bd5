/*
 * Checks MainActivity's three tabs. Taps, createIntent and new intents decide which BaseFragment
 * tab is shown and which bottom button is selected. Each tab fragment is added at most once and
 * stays hidden while not shown, taps log analytics events, and back must be pressed twice within
 * two seconds to leave. assertTab idles the looper first so that pending fragment transactions
 * have run.
 */
package com.sylelio.zd.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class MainActivityTest : AppTest() {

    private val buttons = listOf(R.id.btn_main_home, R.id.btn_main_source, R.id.btn_main_mine)

    /** Only the tab [tag] is shown, each tab fragment is added once, and only [button] is selected. */
    private fun assertTab(main: MainActivity, tag: String, button: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>()
        // Exactly one tab fragment is visible, and it has the given tag.
        assertEquals(listOf(tag), tabs.filter { !it.isHidden }.map { it.tag })
        // No tag appears twice, so switching back reuses a fragment instead of adding another.
        assertEquals(tabs.size, tabs.map { it.tag }.distinct().size)
        assertEquals(listOf(button), buttons.filter { main.findViewById<View>(it).isSelected })
    }

    @Test
    fun tabsSwitchOnTap() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTab(main, "home", R.id.btn_main_home)
        main.findViewById<View>(R.id.btn_main_source).performClick()
        assertTab(main, "source", R.id.btn_main_source)
        main.findViewById<View>(R.id.btn_main_mine).performClick()
        assertTab(main, "mine", R.id.btn_main_mine)
        main.findViewById<View>(R.id.btn_main_home).performClick()
        assertTab(main, "home", R.id.btn_main_home)
        // There are three fragments after a full round, because returning to home reused the first
        // one.
        assertEquals(3, main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().size)
        // Analytics hits are read from the log under the MANAnalytics tag, and each event name
        // must appear in some message.
        val hits = ShadowLog.getLogsForTag("MANAnalytics").map { it.msg }
        listOf("KHC_bottom_Homepage_click", "KHC_bottom_CarSelection_click", "KHC_bottom_My_click")
            .forEach { event -> assertTrue(event, hits.any { it.contains(event) }) }
    }

    @Test
    fun createIntentOpensThatTab() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app, MainActivity.TAG_MINE)).setup()
        assertTab(controller.get(), "mine", R.id.btn_main_mine)
        // singleTask: a later start arrives as a new intent.
        controller.newIntent(MainActivity.createIntent(app, MainActivity.TAG_SOURCE))
        assertTab(controller.get(), "source", R.id.btn_main_source)
        controller.newIntent(MainActivity.createIntent(app, "unknown"))
        // An unknown tag leaves the current tab as it was.
        assertTab(controller.get(), "source", R.id.btn_main_source)
    }

    /** Recreated (as on rotation), it picks the intent's tab again, and the tab the user had left hides. */
    @Test
    fun recreationShowsOnlyTheIntentsTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.btn_main_mine).performClick()
        assertTab(controller.get(), "mine", R.id.btn_main_mine)
        controller.recreate()
        // Mine was chosen by a tap and not by the intent, so after recreation home is shown and
        // mine hides.
        assertTab(controller.get(), "home", R.id.btn_main_home)
    }

    @Test
    fun secondBackWithinTwoSecondsLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Counts the toasts whose view is a TextView reading 再按一次退出程序.
        val exitHints = { shadowOf(main.application).shownToasts.count { (it.view as? TextView)?.text?.toString() == "再按一次退出程序" } }
        main.onBackPressed()
        assertEquals(1, exitHints())
        assertFalse(main.isFinishing)
        // The app reads the wall clock, so this waits past the two seconds for real.
        Thread.sleep(2100)
        main.onBackPressed()
        // After the pause, this press counts as a first press again: it shows the hint and the
        // activity stays.
        assertEquals(2, exitHints())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertEquals(2, exitHints())
        // Within two seconds of the last hint, this press finishes the activity without another
        // toast.
        assertTrue(main.isFinishing)
    }
}
