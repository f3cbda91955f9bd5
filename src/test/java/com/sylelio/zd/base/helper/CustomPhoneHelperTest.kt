/*
 * Checks the service-number flow reached from home's 咨询 button and mine's 联系客服 row. The first tap
 * fetches the number from phonePath and shows it in a 客服电话 dialog, and a positive answer starts
 * ACTION_DIAL with a tel: uri. The tests tell a fresh lookup from a reused one by the identity of
 * server.lastRequest(phonePath). A failed lookup only toasts, so the next tap fetches again. A
 * negative answer, or a package manager with no dial handler, starts nothing.
 */
package com.sylelio.zd.base.helper

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** 咨询 on home and 联系客服 on mine ask for the service number once, confirm it, then dial it. */
class CustomPhoneHelperTest : AppTest() {

    private val phonePath = "a/user/v1/phone.json"
    private lateinit var main: MainActivity

    /** Home's location request is left unanswered. */
    @Before
    fun openMain() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work setup posted, then forgets anything started on launch, so that
        // nextStartedActivity later sees only what the taps start.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(main).clearNextStartedActivities()
    }

    private fun installDialer() {
        val dialer = ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity")
        // Robolectric's package manager resolves no dial intent by default. Registering this
        // activity with a DIAL/tel filter lets the app find a dialer, and a test that skips this
        // gets the no-dialer toast instead.
        shadowOf(main.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(main.packageManager).addIntentFilterForActivity(dialer,
            IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
    }

    /** Taps [button] and waits for the number's dialog; presses 呼叫 when [call]. */
    private fun confirm(button: View, call: Boolean = true): AlertDialog {
        button.performClick()
        // The dialog appears only after the lookup answers, so the test polls for it rather than
        // expecting it at once.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("客服电话", shadowOf(dialog).title)
        dialog.getButton(if (call) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun mineServiceRow(): View {
        main.findViewById<View>(R.id.btn_main_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = main.supportFragmentManager.findFragmentByTag(MainActivity.TAG_MINE)!!.requireView().findViewById<RecyclerView>(R.id.rv_mine)
        // The row is the child whose texts are exactly 联系客服; first throws if no laid-out child
        // matches.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it) == listOf("联系客服") }
    }

    @Test
    fun consultShowsTheNumberDialsItAndMineReusesIt() {
        installDialer()
        val dialog = confirm(main.findViewById(R.id.btn_source_consult))
        assertEquals("400-000-0000", shadowOf(dialog).message)
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:400-000-0000"), dial.data)
        val lookup = server.lastRequest(phonePath)

        // The second use, from mine, asks the server no more.
        confirm(mineServiceRow())
        assertEquals(Uri.parse("tel:400-000-0000"), shadowOf(main).nextStartedActivity.data)
        // The same request object as before shows that no second lookup reached the server.
        assertSame(lookup, server.lastRequest(phonePath))
    }

    @Test
    fun aFailedLookupToastsAndIsAskedAgainAndCancelOrNoDialerDialsNothing() {
        server.failing = setOf(phonePath)
        main.findViewById<View>(R.id.btn_source_consult).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("服务器出错", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val failed = server.lastRequest(phonePath)

        server.failing = emptySet()
        confirm(mineServiceRow(), call = false)
        assertNull(shadowOf(main).nextStartedActivity)
        // A different last request shows that the failed lookup left nothing behind and that this
        // tap asked again.
        assertNotSame(failed, server.lastRequest(phonePath))
        // Without an app to dial, the hint instead.
        confirm(mineServiceRow())
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("当前设备不支持拨打电话", ShadowToast.getTextOfLatestToast())
    }
}
