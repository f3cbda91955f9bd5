/*
 * Shows a dialog with the customer service number and dials it once the user confirms. The number
 * is fetched once through the customPhone request and cached in the shared phone field. After
 * that, calls from either an activity or a fragment skip the request and open the dialog at once.
 * doCall reads phone, so it runs only after phone has been set.
 */
package com.sylelio.zd.base.helper

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import com.sylelio.zd.R
import com.sylelio.zd.base.BaseActivity
import com.sylelio.zd.base.BaseFragment
import com.sylelio.zd.base.util.call
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.getApiServe
import com.sylelio.zd.net.api.submitRequest
import io.reactivex.functions.Consumer

/**
 * 拨打客服电话
 */
object CustomPhoneHelper {
    /**
     * Null means the number has not been fetched yet; once set, it is reused for as long as this
     * object lives.
     */
    var phone: String? = null

    @SuppressLint("CheckResult")
    fun call(activity: BaseActivity) {
        if (phone != null) {
            doCall(activity)
        } else {
            // The dialog opens only in the success consumer, after the result is stored; if the
            // request fails, phone stays null and the next call requests it again.
            activity.submitRequest(getApiServe(activity).customPhone(BaseRequest()), Consumer {
                phone = it
                doCall(activity)
            })
        }
    }

    @SuppressLint("CheckResult")
    fun call(fragment: BaseFragment) {
        if (phone != null) {
            // The fragment must be attached here, since context!! throws when it is null.
            doCall(fragment.context!!)
        } else {
            fragment.submitRequest(getApiServe(fragment).customPhone(BaseRequest()), Consumer {
                phone = it
                doCall(fragment.context!!)
            })
        }
    }

    /**
     * The message shows the cached number and the positive button dials it, so phone must be
     * non-null before this runs.
     */
    private fun doCall(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.custom_phone_title)
            .setMessage(phone)
            .setPositiveButton(R.string.call) { _, _ ->
                context.call(phone!!)
            }
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }
}
