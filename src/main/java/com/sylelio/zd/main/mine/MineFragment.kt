/*
 * Builds the "mine" screen as a list with one header item followed by three setting rows for
 * customer service, settings and the calculator. onViewCreated sets up the RecyclerView and the
 * item list once, then calls reload to fetch the user home page. reload also runs each time
 * supportVisible is called. Each response is written into the shared header item, which is then
 * re-submitted to the adapter, and the calculator URL is saved for the calculator row.
 */
package com.sylelio.zd.main.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.sylelio.zd.R
import com.sylelio.zd.base.BaseStatusFragment
import com.sylelio.zd.base.helper.BuriedHelper
import com.sylelio.zd.base.helper.CustomPhoneHelper
import com.sylelio.zd.login.LoginActivity
import com.sylelio.zd.main.SettingActivity
import com.sylelio.zd.main.mine.adapter.MineAdapter
import com.sylelio.zd.main.mine.adapter.MineHeaderItem
import com.sylelio.zd.main.mine.adapter.SettingItem
import com.sylelio.zd.main.mine.data.MineInfo
import com.sylelio.zd.net.api.ApiServeProvider
import com.sylelio.zd.net.api.base.BaseRequest
import com.sylelio.zd.net.api.infoRequest
import com.sylelio.zd.base.recycler.DisplayItem
import com.sylelio.zd.web.WebUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : BaseStatusFragment() {

    private val mineAdapter by lazy {
        MineAdapter(context!!)
    }

    // Kept as a field so that every reload can change this same instance and hand it back to the
    // adapter, instead of building a new item.
    private val mineHeaderItem = MineHeaderItem(null, null)

    // Null until the first home page response arrives, so tapping the calculator row before then
    // does nothing.
    private var calculatorUrl: String? = null

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.app_name))
        setLeftBtn(null)
        rv_mine.layoutManager = LinearLayoutManager(context)
        rv_mine.adapter = mineAdapter
        (rv_mine.itemAnimator)?.changeDuration = 0

        val items = arrayListOf<DisplayItem>()
        mineHeaderItem.loginClick = {
            context?.startActivity(Intent(context, LoginActivity::class.java))
        }
        items.add(mineHeaderItem)
        items.add(SettingItem(getString(R.string.mine_customer), View.OnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_my_CustomerService_click")
            CustomPhoneHelper.call(this@MineFragment)
        }))
        items.add(SettingItem(getString(R.string.mine_setting), View.OnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_my_Setting_click")
            startActivity(Intent(context, SettingActivity::class.java))
        }))
        items.add(SettingItem(getString(R.string.mine_calculator), View.OnClickListener {
            BuriedHelper.sendCustomBuriedEvent("KHC_my_Calculator_click")
            turnToCalculator()
        }))

        mineAdapter.addAll(items)

        // First fetch; the header is shown with null info until the response arrives.
        reload()
    }

    private fun turnToCalculator() {
        // Returns quietly if the fragment is detached or no calculator URL has been loaded yet.
        val context: Context = context ?: return
        val calculatorUrl = this.calculatorUrl ?: return
        WebUtils.turnToWeb(context, calculatorUrl)
    }

    override fun supportVisible() {
        super.supportVisible()
        BuriedHelper.sendCustomBuriedEvent("KHC_page_My")
        // Refetches on every call, so the header info and calculator URL are refreshed each time
        // this runs.
        reload()
    }

    override fun reload() {
        super.reload()
        infoRequest(ApiServeProvider.getApiServe().userHomePage(BaseRequest()), Consumer<MineInfo> {
            mineHeaderItem.mineInfo = it
            // The item animator's change duration was set to zero during setup, so this in-place
            // update of the header redraws it without a change animation.
            mineAdapter.update(mineHeaderItem)
            calculatorUrl = it.calculatorH5Url
        })
    }
}
