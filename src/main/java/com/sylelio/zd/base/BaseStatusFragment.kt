/*
 * Fragment version of the status activity: onCreateView inflates a frame with a top bar and a
 * status container. onViewCreated then places the subclass layout in the container and points the
 * bar's back action at the host activity. Every helper reaches the views through requireView, so
 * it may only be called between onCreateView and the destruction of the view. Outside that window
 * it throws IllegalStateException.
 */
package com.sylelio.zd.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.sylelio.zd.R
import com.sylelio.zd.base.view.BarButton
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.base.view.StatusView

import kotlinx.android.synthetic.main.fragment_base_status.view.*

abstract class BaseStatusFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_base_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses that override onViewCreated must call super before touching views of their
        // content layout, because those views exist only after this line.
        requireView().view_status.setContentView(getContentLayoutId())
        requireView().view_bar.setDefaultBack(activity)
    }

    //----------------------------------------------------------------------------------------------
    //顶部bar的相关操作：模式，默认的事件监听，文字设置
    //----------------------------------------------------------------------------------------------


    fun showOrHideBar(show: Boolean) {
        requireView().view_bar.visibility = if (show) View.VISIBLE else View.GONE
    }

    // These are plain methods, not overrides, because Fragment has no setTitle; the Int form takes
    // a string resource id.
    fun setTitle(title: Int) {
        requireView().view_bar.setTitle(getString(title))
    }

    fun setTitle(title: CharSequence?) {
        requireView().view_bar.setTitle(title)
    }

    /**
     * 设置bar的模式，并重新设置默认的返回事件
     */
    fun setBarMode(light: Boolean) {
        requireView().view_bar.setMode(light)
        requireView().view_bar.setDefaultBack(activity)
    }

    fun setLeftBtn(btn: BarButton?) {
        requireView().view_bar.setLeftBtn(btn)
    }

    fun setRightBtn(btn: BarButton?) {
        requireView().view_bar.setRightBtn(btn)
    }

    //----------------------------------------------------------------------------------------------
    //状态栏操作：进度条，网络错误，业务异常，空视图，显示内容
    //----------------------------------------------------------------------------------------------


    fun showProgressView() {
        requireView().view_status.showProgressView()
    }

    fun showNetErrorView(msg: String?) {
        // Both error kinds use the same error view and differ only in the icon. Each call replaces
        // the reload listener, which calls the overridable reload.
        requireView().view_status.showErrorView()
        requireView().view_status.findViewById<ImageView>(R.id.base_iv_error_icon).setImageResource(R.drawable.ic_error_net)
        requireView().view_status.findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        requireView().view_status.findViewById<RoundedButton>(R.id.base_btn_error_reload)
            .setOnClickListener {
                reload()
            }
    }

    fun showBusinessErrorView(msg: String?) {
        requireView().view_status.showErrorView()
        requireView().view_status.findViewById<ImageView>(R.id.base_iv_error_icon)
            .setImageResource(R.drawable.ic_error_serve)
        requireView().view_status.findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        requireView().view_status.findViewById<RoundedButton>(R.id.base_btn_error_reload)
            .setOnClickListener {
                reload()
            }
    }

    fun showEmptyView() {
        requireView().view_status.showEmptyView()
    }

    fun showContentView() {
        requireView().view_status.showContentView()
    }

    //----------------------------------------------------------------------------------------------
    //其他逻辑：子类实现重新加载逻辑等
    //----------------------------------------------------------------------------------------------

    @LayoutRes
    abstract fun getContentLayoutId(): Int

    open fun reload() {
    }

    fun getStatusView(): StatusView {
        // Gives subclasses direct access to the container, for example to find views in their
        // content layout, with the same requireView limits.
        return requireView().view_status
    }
}
