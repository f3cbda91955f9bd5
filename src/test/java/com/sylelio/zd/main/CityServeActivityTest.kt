/*
 * Checks what MainActivity does with the device location at launch. With permission and a last
 * known GPS location, the NamingGeocoder shadow names the city, and the result is posted as a
 * sticky LocationInfo on KEY_LOCATION. A city other than 杭州 gets a one-time dialog, while a
 * missing location or a refused permission gets a dialog offering the app's settings. The city
 * page opened from btn_location shows 杭州 plus a hint built from that result. locatedIn prepares
 * permissions and location before openHome builds the activity, so those two calls must come in
 * that order.
 */
package com.sylelio.zd.main

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.AppTest
import com.sylelio.zd.R
import com.sylelio.zd.base.helper.LocationInfo
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog

/** Home locates on launch; the city button shows the served city with a hint from that location. */
@Config(shadows = [CityServeActivityTest.NamingGeocoder::class])
class CityServeActivityTest : AppTest() {

    /** Names a point after the nearest of a few cities, where Robolectric's Geocoder names none. */
    @Implements(Geocoder::class)
    class NamingGeocoder {
        /**
         * The squared distance in degrees picks the city. For example, the 杭州 point itself scores
         * 0 for 杭州 against 0.96²+1.31²≈2.64 for 上海. One address is returned whatever maxResults
         * asks for.
         */
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(listOf("浙江省" to "杭州市", "上海市" to "上海市").minByOrNull { (_, city) ->
                val (lat, lng) = PLACES.getValue(city)
                (lat - latitude) * (lat - latitude) + (lng - longitude) * (lng - longitude)
            }!!.let { (province, city) -> Address(Locale.CHINA).apply { adminArea = province; locality = city } })
    }

    companion object {
        /**
         * Latitude and longitude per city, used both to place the test location and to name it
         * back.
         */
        val PLACES = mapOf("杭州市" to (30.27 to 120.16), "上海市" to (31.23 to 121.47))
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    private fun locatedIn(city: String?) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A null city sets no last known location, so the permissions are granted but no location
        // can be found.
        city?.let { c -> shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = PLACES.getValue(c).first; longitude = PLACES.getValue(c).second; time = 1 }) }
    }

    /** Opens the app on its home tab and returns the location it posts. */
    private fun openHome(): LocationInfo {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var posted: LocationInfo? = null
        // The observer is sticky because the location may already have been posted during setup,
        // before this observer exists.
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java).observeSticky(main, Observer { posted = it })
        waitUntil { posted != null }
        return posted!!
    }

    /** The rows the city page shows, opened from home's city button. */
    private fun cityPage(): List<String> {
        main.findViewById<View>(R.id.btn_location).performClick()
        // Home's city button must start CityServeActivity, and its intent is used to build the
        // page.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CityServeActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(CityServeActivity::class.java, intent).setup().get()
        val rv = page.findViewById<RecyclerView>(R.id.rv_city)
        // Each row's texts are joined into one string, which keeps a two-line hint together with
        // its line break.
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString("") }
    }

    @Test
    fun aFixInTheServedCityReachesTheEventAndTheCityPage() {
        locatedIn("杭州市")
        val located = openHome()
        // LocationInfo takes longitude before latitude here.
        assertEquals(LocationInfo(true, "定位成功", null, "杭州市", "浙江省", 120.16, 30.27), located)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("杭州", "更多城市即将开通，敬请期待"), cityPage())
    }

    @Test
    fun anUnservedCityIsToldOnceAndNamedOnTheCityPage() {
        locatedIn("上海市")
        openHome()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您所在的城市上海市暂未开通服务", shadowOf(dialog).title)
        assertEquals("目前仅支持杭州地区", shadowOf(dialog).message)
        assertEquals("知道了", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("杭州", "当前定位城市：上海市\n更多城市即将开通，敬请期待"), cityPage())

        // A fix once had is kept and posted again, without a dialog, even when elsewhere now.
        locatedIn("杭州市")
        assertEquals("上海市", openHome().cityName)
        // The latest dialog is still the 上海 one, already dismissed, so this launch showed none.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun aFailedLocationOffersTheSettingsAndTheNextLaunchLocatesAgain() {
        val settings = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        // Lets the settings intent resolve; the negative button below starts it.
        shadowOf(app.packageManager).addActivityIfNotPresent(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
        // Allowed, but no fix to be had (code 13).
        locatedIn(null)
        assertEquals(LocationInfo(false, "定位失败，无可用位置"), openHome())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("未获取到您所在的城市", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
        // A failed location leaves 定位失败 as the city page's hint.
        assertEquals(listOf("杭州", "定位失败\n更多城市即将开通，敬请期待"), cityPage())

        locatedIn("杭州市")
        // The failure was not kept, so this launch located again and named 杭州市.
        assertEquals("杭州市", openHome().cityName)
    }

    @Test
    fun aRefusedPermissionCountsAsAFailedLocation() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No permissions were granted, so the launch asks for them instead of locating.
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        var posted: LocationInfo? = null
        LiveEventBus.get().with(LocationInfo.KEY_LOCATION, LocationInfo::class.java).observe(main, Observer { posted = it })
        // The denials are delivered by hand, in the same order as the permissions that were asked
        // for.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        waitUntil { posted != null }
        assertEquals(LocationInfo(false, "缺少定位权限"), posted)
        // A refusal brings the same dialog as a failed location.
        assertEquals("未获取到您所在的城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
