/*
 * Prepares the X5 web kernel: initTBS first calls TbsDownloader.needDownload, then starts
 * initX5Environment with the application context, and its callbacks only log the outcome.
 */
package com.sylelio.zd.web

import android.content.Context
import android.util.Log

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader

class BrowserInitializer {
    companion object {
        /**
         * 初始化X5浏览器
         */
        fun initTBS(context: Context) {
            TbsDownloader.needDownload(context, false)
            val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
                // arg0 is only logged; nothing in this code reacts to a failed X5 load.
                override fun onViewInitFinished(arg0: Boolean) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    Log.i("xyz", "onViewInitFinished:$arg0")
                }

                override fun onCoreInitFinished() {
                    Log.i("xyz", "onCoreInitFinished")
                }
            }
            // x5内核初始化接口
            QbSdk.initX5Environment(context.applicationContext, cb)
        }
    }
}
