/*
 * Sets up process-wide services once when the app process starts: multidex, the browser core, the
 * event bus, crash reporting and two analytics services. onCreate stores the instance in the
 * companion, so other code can reach the Application through getApp without a Context, but only
 * after onCreate has run.
 */
package com.sylelio.zd

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.alibaba.sdk.android.man.MANService
import com.alibaba.sdk.android.man.MANServiceProvider
import com.baidu.mobstat.StatService
import com.crashlytics.android.Crashlytics
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sylelio.zd.web.BrowserInitializer

import io.fabric.sdk.android.Fabric

class ZdApplication : Application() {

    companion object {
        var application: ZdApplication? = null
        fun getApp(): ZdApplication {
            // The !! throws a null-pointer exception if this runs before onCreate has assigned
            // application.
            return application!!
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load during the rest of startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        application = this

        BrowserInitializer.initTBS(this)

        LiveEventBus
            .get()
            .config()
            .supportBroadcast(this)
            .lifecycleObserverAlwaysActive(true)
            .autoClear(false)
            
        Fabric.with(this, Crashlytics())
        StatService.start(this)
        StatService.autoTrace(this)
        initManService()
    }

    private fun initManService() {
        val manService: MANService = MANServiceProvider.getService()
        manService.getMANAnalytics().init(this, applicationContext)
        manService.getMANAnalytics().turnOffCrashReporter()
        //需要关闭页面自动打点功能
        manService.getMANAnalytics().turnOffAutoPageTrack()
    }
}
