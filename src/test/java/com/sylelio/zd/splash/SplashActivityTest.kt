/*
 * Robolectric tests for application start and the splash screen's version check. editCatalogue
 * appends Android entries to the catalogue served at versionPath, and SplashActivity asks for it
 * on start. The result is either MainActivity started with the splash finishing, or an AlertDialog
 * whose buttons decide what follows. shownDialog waits for a showing dialog other than the one
 * passed in, so a second splash in the same test does not pick up the first dialog. Started
 * activities are read from the splash's shadow, and each read consumes one intent.
 */
package com.sylelio.zd.splash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.crashlytics.android.Crashlytics
import com.google.gson.JsonParser
import com.sylelio.zd.AppTest
import com.sylelio.zd.ZdApplication
import com.sylelio.zd.main.MainActivity
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class SplashActivityTest : AppTest() {

    /**
     * Adding this path to server.failing makes the version check fail, which brings up the retry
     * dialog.
     */
    private val versionPath = "a/appVersion/v1/getVersion.json"

    /** Serves these Android entries after the catalogue's own (2.2.0 for iOS, 2.1.3 for Android). */
    private fun addVersions(vararg versions: String) = editCatalogue { json ->
        versions.forEach { json.getAsJsonArray("versions").add(JsonParser.parseString(it)) }
    }

    private fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The dialog shown after [previous], once the answer has arrived. */
    private fun shownDialog(previous: AlertDialog? = null): AlertDialog {
        // The latest dialog stays recorded after it is dismissed, so both its identity against
        // previous and isShowing are checked.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== previous && it.isShowing } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.button(which: Int) = getButton(which).text.toString()

    private fun assertStartedMain(splash: SplashActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun applicationStartsWhole() {
        val app = RuntimeEnvironment.getApplication()
        // The application instance the app keeps is the one Robolectric created.
        assertSame(app, ZdApplication.getApp())
        assertTrue(Fabric.kits.single() is Crashlytics)
        // The main looper is idled so that startup work posted to it has logged before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val logs = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }
        // Each expected line only has to appear somewhere in the log, in any order; the line
        // itself is the assertion message, so a failure names the missing one.
        listOf("StatService: start: ${ZdApplication::class.java.name}", "StatService: autoTrace: ${ZdApplication::class.java.name}",
            "MANAnalytics: init: ${app.packageName}", "xyz: onCoreInitFinished", "xyz: onViewInitFinished:false")
            .forEach { assertTrue(it, logs.contains(it)) }
    }

    @Test
    fun noNewerVersionGoesOnToMainWithTheDeepLink() {
        val uri = Uri.parse("khc://open.example/params?type=h5&value=http%3A%2F%2F127.0.0.1%2Fpage%2Fa")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        // nextStartedActivity consumes the intent, so the checks run inside also on the one intent
        // found. The deep-link URI is handed on to MainActivity as its data.
        waitUntil { shadowOf(splash).nextStartedActivity?.also {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertEquals(uri, it.data)
        } != null }
    }

    @Test
    fun forcedUpdateOffersOnlyQuitting() {
        // 2.1.4 is newer than the catalogue's 2.1.3 for Android and is forced, so the dialog
        // offers only updating or quitting.
        addVersions("""{"platform":2,"version":"2.1.4","title":"重要更新","forcedUpdate":true}""")
        val splash = startSplash()
        val dialog = shownDialog()
        assertEquals("有新版本可升级", shadowOf(dialog).title)
        assertEquals("重要更新", shadowOf(dialog).message)
        assertEquals("马上更新", dialog.button(AlertDialog.BUTTON_POSITIVE))
        assertEquals("退出", dialog.button(AlertDialog.BUTTON_NEGATIVE))
        // The dialog cannot be cancelled, so back cannot get past a forced update.
        assertFalse(shadowOf(dialog).isCancelable)

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        // Quitting finishes the splash without starting anything.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun lastNewerAndroidVersionDecidesAndLaterGoesOn() {
        // 2.1.10 is newer than 2.1.3 segment by segment; 2.1 folds to 201 and is not newer.
        addVersions(
            """{"platform":2,"version":"2.1.4","title":"强制版","forcedUpdate":true}""",
            """{"platform":2,"version":"2.1.10","title":"可选版","forcedUpdate":false}""",
            """{"platform":2,"version":"2.1","title":"旧版","forcedUpdate":true}""",
        )
        // Trace: 2.1.4 is newer and forced, 2.1.10 is newer and optional, and 2.1 is not newer.
        // The last newer entry is 2.1.10, so its optional dialog is shown, with a "not now" button
        // instead of quitting.
        val splash = startSplash()
        val dialog = shownDialog()
        assertEquals("可选版", shadowOf(dialog).message)
        assertEquals("暂不更新", dialog.button(AlertDialog.BUTTON_NEGATIVE))

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Declining an optional update goes on to MainActivity.
        assertStartedMain(splash)
    }

    /** An update that is not forced opens the store over the app, so coming back from it goes on. */
    @Test
    fun updatingFromAnUpdateThatIsNotForcedEntersTheAppUnderTheStore() {
        addVersions("""{"platform":2,"version":"2.1.4","title":"可选版","forcedUpdate":false}""")
        val splash = startSplash()
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Intents are read in start order: the store page comes first, then MainActivity, both
        // from the single tap.
        assertEquals("a.app.qq.com", shadowOf(splash).nextStartedActivity.data!!.host)
        assertStartedMain(splash)
    }

    @Test
    fun failedCheckOffersRetryWhichAsksAgain() {
        server.failing = setOf(versionPath)
        val splash = startSplash()
        val dialog = shownDialog()
        assertEquals("检查更新失败", shadowOf(dialog).title)
        assertEquals(listOf("重试", "取消"), listOf(dialog.button(AlertDialog.BUTTON_POSITIVE), dialog.button(AlertDialog.BUTTON_NEGATIVE)))
        // A failed check starts nothing until the user chooses retry or cancel.
        assertNull(shadowOf(splash).nextStartedActivity)

        server.failing = emptySet()
        // Requests are counted before the retry so the wait can require exactly one more.
        val asked = server.requests.count { it.path == versionPath }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both conditions are awaited because the answer arrives off the main thread and the
        // splash finishes only after handling it.
        waitUntil { server.requests.count { it.path == versionPath } == asked + 1 && splash.isFinishing }
        assertStartedMain(splash)

        // 取消 leaves without entering.
        server.failing = setOf(versionPath)
        val other = startSplash()
        // The first dialog is passed so that only the new splash's failure dialog is accepted.
        shownDialog(dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }
}
