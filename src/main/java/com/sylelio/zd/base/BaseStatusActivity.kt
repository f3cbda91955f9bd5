/*
 * Base activity whose screen is a fixed frame: a top bar, view_bar, above a status container,
 * view_status, that holds the subclass layout and switches between progress, error, empty and
 * content states. Subclasses supply the layout through getContentLayoutId, drive the state through
 * the show methods and override reload for the error button.
 */
package com.sylelio.zd.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.sylelio.zd.R
import com.sylelio.zd.base.view.BarButton
import com.sylelio.zd.base.view.RoundedButton

import kotlinx.android.synthetic.main.activity_base_status.*

abstract class BaseStatusActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame must be set first, because the synthetic view_status and view_bar properties
        // are looked up in this layout.
        setContentView(R.layout.activity_base_status)
        // This call happens while the subclass's own onCreate has not yet run past super, so
        // getContentLayoutId should return a constant and not read state set later.
        view_status.setContentView(getContentLayoutId())
        view_bar.setDefaultBack(this)
    }

    //----------------------------------------------------------------------------------------------
    //顶部bar的相关操作：模式，默认的事件监听，文字设置
    //----------------------------------------------------------------------------------------------


    fun showOrHideBar(show: Boolean) {
        // GONE, unlike INVISIBLE, also frees the bar's space in the layout.
        view_bar.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Overrides Activity.setTitle without calling super, so titles appear only in view_bar; the
    // Int form takes a string resource id.
    override fun setTitle(title: Int) {
        view_bar.setTitle(getString(title))
    }

    override fun setTitle(title: CharSequence?) {
        view_bar.setTitle(title)
    }

    /**
     * 设置bar的模式，并重新设置默认的返回事件
     */
    fun setBarMode(light: Boolean) {
        view_bar.setMode(light)
        view_bar.setDefaultBack(this)
    }

    fun setLeftBtn(btn: BarButton?) {
        view_bar.setLeftBtn(btn)
    }

    fun setLeftSecondBtn(btn: BarButton?) {
        view_bar.setLeftSecondBtn(btn)
    }

    fun setRightBtn(btn: BarButton?) {
        view_bar.setRightBtn(btn)
    }

    //----------------------------------------------------------------------------------------------
    //状态栏操作：进度条，网络错误，业务异常，空视图，显示内容
    //----------------------------------------------------------------------------------------------


    fun showProgressView() {
        view_status.showProgressView()
    }

    fun showNetErrorView(msg: String?) {
        // Network and business errors share one error view and differ only in the icon. Each call
        // replaces the reload button's listener, and with the default empty reload the button does
        // nothing.
        view_status.showErrorView()
        view_status.findViewById<ImageView>(R.id.base_iv_error_icon).setImageResource(R.drawable.ic_error_net)
        view_status.findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        view_status.findViewById<RoundedButton>(R.id.base_btn_error_reload).setOnClickListener {
            reload()
        }
    }

    fun showBusinessErrorView(msg: String?) {
        view_status.showErrorView()
        view_status.findViewById<ImageView>(R.id.base_iv_error_icon).setImageResource(R.drawable.ic_error_serve)
        view_status.findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        view_status.findViewById<RoundedButton>(R.id.base_btn_error_reload).setOnClickListener {
            reload()
        }
    }

    fun showEmptyView() {
        view_status.showEmptyView()
    }

    fun showContentView() {
        view_status.showContentView()
    }

    //----------------------------------------------------------------------------------------------
    //其他逻辑：子类实现重新加载逻辑等
    //----------------------------------------------------------------------------------------------

    @LayoutRes
    abstract fun getContentLayoutId(): Int

    open fun reload() {
    }
}
