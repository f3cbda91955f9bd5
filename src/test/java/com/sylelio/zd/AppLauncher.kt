package com.sylelio.zd

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.sylelio.zd.splash.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the app as its host would, with Robolectric in the host's place: the API replacement
 * from stubs/server on a loopback port, ZdApplication from the manifest, then the launcher
 * activity (with the deep link, if given), each activity that the app starts in turn, until
 * the app settles. Prints the top activity and the texts on its screen, and writes a PNG of it.
 * Not a test (the test run skips it): `main(png path, deep link)` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher : AppTest() {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("launch.png", args.getOrElse(0) { "" }.ifEmpty { "target/screen.png" })
            System.setProperty("launch.uri", args.getOrElse(1) { "" })
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private val stack = ArrayList<ActivityController<out Activity>>()

    @Test
    fun launch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        System.getProperty("launch.uri")?.takeIf { it.isNotEmpty() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        stack.add(Robolectric.buildActivity(SplashActivity::class.java, intent).setup())
        settle()
        val top = stack.last().get()
        println("Top activity: ${top.javaClass.name}")
        println("Screen: ${texts(top.window.decorView)}")
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.let { println("Dialog: ${texts(it.window!!.decorView)}") }
        val file = File(System.getProperty("launch.png")!!)
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { screenshot(top.window.decorView, dialog?.window?.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /** Runs the main looper, starting and finishing activities, until nothing happens for a second. */
    private fun settle() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var quietSince = System.currentTimeMillis()
        var requests = server.requests.size
        val end = quietSince + 30_000
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            waitUntil { true }
            var changed = server.requests.size != requests
            requests = server.requests.size
            application.nextStartedActivity?.let { start(it); changed = true }
            stack.filter { it.get().isFinishing }.forEach {
                it.pause().stop().destroy()
                stack.remove(it)
                stack.lastOrNull()?.restart()?.resume()
                changed = true
            }
            if (changed) quietSince = System.currentTimeMillis()
            Thread.sleep(20)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        val info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().packageManager, 0)
        if (info == null || info.packageName != RuntimeEnvironment.getApplication().packageName) {
            println("Started outside the app: $intent")
            return
        }
        val existing = stack.firstOrNull { it.get().javaClass.name == info.name }
        if (existing != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // singleTask: the activities above it go, and it gets the intent.
            stack.subList(stack.indexOf(existing) + 1, stack.size).toList().forEach {
                it.pause().stop().destroy()
                stack.remove(it)
            }
            existing.newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup())
    }

    private fun screenshot(screen: View, dialog: View?): Bitmap {
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialog != null) {
            canvas.drawColor(Color.argb(0x80, 0, 0, 0))
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        return bitmap
    }
}
