/*
 * Builds a settings screen with two rows, one that clears the image disk cache and one that logs
 * out, and shows them in a RecyclerView through SettingAdapter. Each row is a SettingItem holding
 * a title and a click lambda, and both rows are collected into a list that is handed to the
 * adapter once. Logging out asks for confirmation, sends a logout request, then clears the stored
 * session, posts false on the login event channel and closes the screen.
 */
package com.sylelio.zd.main

import android.app.AlertDialog
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusActivity
import com.sylelio.zd.base.util.toast
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.main.mine.adapter.SettingItem
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.base.UserHelper
import com.sylelio.zd.net.api.submitRequest
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseStatusActivity() {
    // The layout must contain rv_setting, because onCreate reaches it through the synthetic view
    // import.
    override fun getContentLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)

        // The adapter is attached while still empty; the rows are added in one call at the end of
        // onCreate.
        val adapter = SettingAdapter(this)
        rv_setting.layoutManager = LinearLayoutManager(this)
        rv_setting.adapter = adapter

        val settingList = ArrayList<SettingItem>()

        settingList.add(SettingItem(getString(R.string.wipe_cache)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.wipe_cache_hint)
                .setPositiveButton(R.string.ensure) { _, _ ->
                    // Disk cache is cleared on a background thread
                    Thread{
                        // Glide does not allow the disk cache to be cleared on the main thread,
                        // which is why this runs in a Thread; the memory cache is left as it is.
                        Glide.get(this).clearDiskCache()
                    }.start()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
        })

        settingList.add(SettingItem(getString(R.string.logout)) {
            // Login state is checked when the row is tapped, not when the list is built, so it
            // reflects the state at that moment.
            if (UserHelper.isLoggedIn()) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.logout_hint)
                    .setPositiveButton(R.string.ensure) { _, _ ->
                        logout()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
            } else {
                // When not logged in, no dialog or request is made; only a toast is shown.
                toast(R.string.un_login)
            }
        })

        adapter.addAll(settingList)

    }

    fun logout() {

        // The local session is cleared only inside this callback, so it stays unchanged until the
        // logout response arrives.
        submitRequest(
            ApiServeProvider.getApiServe().userLogout(BaseRequest()),
            Consumer {
                // 退出成功
                UserHelper.sessionId = null
                UserHelper.phone = null
                // Posting false on LOGIN_TAG lets observers of that channel react to the logout.
                LiveEventBus.get().with(LoginActivity.LOGIN_TAG, Boolean::class.java)
                    .post(false)
                finish()
            }
        )


    }
}
