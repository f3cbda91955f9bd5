package com.sylelio.zd.splash

import android.content.Intent
import android.net.Uri
import com.sylelio.zd.AppTest
import com.sylelio.zd.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    @Test
    fun noNewerVersionGoesOnToMainWithTheDeepLink() {
        val uri = Uri.parse("khc://open.example/params?type=h5&value=http%3A%2F%2F127.0.0.1%2Fpage%2Fa")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        waitUntil { shadowOf(splash).nextStartedActivity?.also {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertEquals(uri, it.data)
        } != null }
    }
}
