/*
 * Provides a full-screen popup window with a filter tab bar and a status-switching content area;
 * subclasses supply the content layout and the load logic. The constructor inflates a shared base
 * layout and puts the subclass layout into the StatusView. It also wires the tab bar so that
 * clicks pass through myTabClick to the external tabClick listener. On the first show the popup
 * calls the abstract reload once. infoRequest moves the StatusView from progress to content, empty
 * or error, and keeps each subscription in a CompositeDisposable that dispose clears.
 */
package com.sylelio.zd.main.source.spfilter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylelio.zd.R
import com.sylelio.zd.base.view.RoundedButton
import com.sylelio.zd.base.view.StatusView
import com.sylelio.zd.net.api.base.BaseResponse
import com.sylelio.zd.net.api.trasform.ApiException
import com.sylelio.zd.net.api.trasform.BusinessException
import com.sylelio.zd.net.api.trasform.RxStreamHelper

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class BaseSpFilterPopup(
  val context: Context,
  filterTabs: List<SpFilterTab>,
  private val myFilterTab: SpFilterTab
) : PopupWindow(
  LayoutInflater.from(context).inflate(R.layout.popup_sp_filter_base, null, false),
  ConstraintLayout.LayoutParams.MATCH_PARENT,
  ConstraintLayout.LayoutParams.MATCH_PARENT
) {

  var tabClick: OnSpFilterPopupTabClickListener? = null

  private val disposables: CompositeDisposable = CompositeDisposable()

  var isInit = false

  init {
    // getContentId is abstract and called here from the base constructor, so a subclass override
    // must not rely on its own fields, which are not yet initialized at this point.
    contentView.findViewById<StatusView>(R.id.view_status)
      .setContentView(getLayoutId())
    isFocusable = true
    // With outside touches off, tapping place_bar is the layout's own way to dismiss the popup.
    isOutsideTouchable = false
    animationStyle = R.style.pop_animation
    contentView.findViewById<View>(R.id.place_bar).setOnClickListener { dismiss() }
    contentView.findViewById<SpFilterTabView>(R.id.place_filter).setTabs(filterTabs)
    // Highlights the tab this popup belongs to, matched against the tabs passed in.
    contentView.findViewById<SpFilterTabView>(R.id.place_filter).setSelectedTab(myFilterTab)
    contentView.findViewById<SpFilterTabView>(R.id.place_filter).setFilterTabClickListener(
      object : OnSpFilterTabClickListener {
        override fun tabClick(spFilterTab: SpFilterTab) {
          myTabClick(spFilterTab)
        }
      })
  }

  fun addDisposable(disposable: Disposable) {
    disposables.add(disposable)
  }

  fun dispose() {
    // CompositeDisposable.dispose is final: any Disposable added afterwards is disposed at once,
    // so an infoRequest made after dispose cancels its own subscription.
    disposables.dispose()
  }

  private fun getLayoutId(): Int {
    return getContentId()
  }

  abstract fun getContentId(): Int

  abstract fun reload()

  fun notifyTabDataSetChange() {
    contentView.findViewById<SpFilterTabView>(R.id.place_filter).notifyDataChange()
  }

  private fun myTabClick(ft: SpFilterTab) {
    // Clicking this popup's own tab type asks the listener to hide it; any other tab is forwarded
    // to the listener's tabClick.
    if (ft.tabType == myFilterTab.tabType) {
      tabClick?.popupHide()
    } else {
      tabClick?.tabClick(ft)
    }
  }

  fun show(container: View) {
    showAtLocation(container, Gravity.TOP, 0, 0)
    // isInit is set before reload, so reload runs only on the first show; later shows keep the
    // loaded content unless reload is called again, for example from an error view's button.
    if (isInit) {
      return
    }
    isInit = true
    reload()
  }

  fun <T> infoRequest(
    observable: Observable<BaseResponse<T>>, onNext: Consumer<T>
  ) {
    // Progress appears before subscribing, and each outcome then replaces it with exactly one
    // other state.
    showProgressView()
    addDisposable(observable
      .compose(RxStreamHelper.ioToMain())
      .subscribe({
        // A response with null data counts as empty, not as an error, and onNext is not called.
        if (it.data == null) {
          showEmptyView()
        } else {
          onNext.accept(it.data)
          showContentView()
        }
      }, {
        // BusinessException gets the server icon, ApiException gets the network icon with its
        // message, and any other throwable gets the network icon with the api_error string.
        if (it is BusinessException) {
          showBusinessErrorView(it.msg)
        } else if (it is ApiException) {
          showNetErrorView(it.msg)
        } else {
          showNetErrorView(context.getString(R.string.api_error))
        }
      }))
  }

  private fun showProgressView() {
    contentView.findViewById<StatusView>(R.id.view_status)
      .showProgressView()
  }

  private fun showNetErrorView(msg: String?) {
    contentView.findViewById<StatusView>(R.id.view_status)
      .apply {
        showErrorView()
        findViewById<ImageView>(R.id.base_iv_error_icon)
          .setImageResource(R.drawable.ic_error_net)
        findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        // The reload button is re-bound each time an error shows, and it calls reload directly
        // without the isInit check in show.
        findViewById<RoundedButton>(R.id.base_btn_error_reload)
          .setOnClickListener { reload() }
      }
  }

  private fun showBusinessErrorView(msg: String?) {
    contentView.findViewById<StatusView>(R.id.view_status)
      .apply {
        showErrorView()
        findViewById<ImageView>(R.id.base_iv_error_icon)
          .setImageResource(R.drawable.ic_error_serve)
        findViewById<TextView>(R.id.base_tv_error_msg).text = msg
        findViewById<RoundedButton>(R.id.base_btn_error_reload)
          .setOnClickListener { reload() }
      }
  }

  private fun showEmptyView() {
    contentView.findViewById<StatusView>(R.id.view_status)
      .showEmptyView()
  }

  private fun showContentView() {
    contentView.findViewById<StatusView>(R.id.view_status)
      .showContentView()
  }
}
