/*
 * Holds a content view and three status views (progress, empty, error) in one FrameLayout and
 * shows at most one of them at a time. Each show call first sets all four to GONE. A status view
 * is inflated and added the first time it is shown, from a layout read from attributes or from a
 * default layout. The content view is created only by setContentView.
 */
package com.sylelio.zd.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sylelio.zd.R

/**
 * Describe：可以控制加载多种状态的布局
 */
class StatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var contentLayoutId: Int = 0
    private var emptyLayoutId: Int = 0
    private var errorLayoutId: Int = 0
    private var progressLayoutId: Int = 0

    private var contentView: View? = null
    private var emptyView: View? = null
    private var errorView: View? = null
    private var progressView: View? = null

    init {
        // Only the three status layouts come from attributes; the content layout is passed to
        // setContentView.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.StatusView)
        emptyLayoutId = arr.getResourceId(R.styleable.StatusView_sv_emptyLayout, R.layout.include_empty)
        errorLayoutId = arr.getResourceId(R.styleable.StatusView_sv_errorLayout, R.layout.include_error)
        progressLayoutId =
            arr.getResourceId(R.styleable.StatusView_sv_progressLayout, R.layout.include_progress)
        arr.recycle()
    }

    /**
     * Inflates and adds the content view at once, without changing its visibility.
     */
    fun setContentView(layoutId: Int) {
        contentLayoutId = layoutId
        contentView = initView(contentLayoutId)
    }

    /**
     * 显示主体内容布局
     */
    fun showContentView() {
        hideAll()
        // If setContentView was never called, this leaves every child hidden.
        contentView?.visibility = View.VISIBLE
    }

    /**
     * 显示加载中布局
     */
    fun showProgressView() {
        hideAll()
        if (progressView == null) {
            progressView = initView(progressLayoutId)
        }
        progressView?.visibility = View.VISIBLE
    }

    /**
     * 显示空布局
     */
    fun showEmptyView() {
        hideAll()
        if (emptyView == null) {
            emptyView = initView(emptyLayoutId)
        }
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * 显示错误布局
     */
    fun showErrorView() {
        hideAll()
        if (errorView == null) {
            errorView = initView(errorLayoutId)
        }
        errorView?.visibility = View.VISIBLE
    }

    /**
     * 隐藏所有布局
     */
    private fun hideAll() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        progressView?.visibility = View.GONE
        contentView?.visibility = View.GONE
    }

    /**
     * Inflates with attachToRoot false so the view gets this layout's params, then adds it once;
     * callers keep the result so later calls reuse it.
     */
    private fun initView(layoutId: Int): View {
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        addView(view)
        return view
    }
}
