/*
 * A drop-down panel whose content slides down from above while a backdrop fades in, reversing on
 * dismiss; one animated value from 0 to 1 drives both. show and dismiss each cancel any running
 * animator and start a new one from the current value, so either can interrupt the other without a
 * jump. dismiss also schedules a hide after 300 ms, and show cancels it. Tapping the backdrop is
 * the only path to dismiss. The list height is capped at the view height minus 30 dp and is
 * recomputed whenever a plan height is set or the view resizes.
 */
package com.sylelio.zd.base.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sylelio.zd.R
import com.sylelio.zd.base.util.dpToPx

/**排序，筛选显示view*/
class FilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /*解决规则：
    1.当计划高度不大于view高度-30dp,则recyclerView自适应高度
    2.当计划高度大于view高度-30dp,则recyclerView高度为view高度-30dp,recyclerView可能出现滑动
     */
    //view的外部区域view
    private var mOutsideView: View
    //view的内容view
    private var mContentView: View
    //view的RecyclerView
    var mRecyclerView: RecyclerView
    //最终计划高度
    private var mRecyclerPlanHeight = 0
    //动画与淡入淡出监听值
    private var mAnimatorValue = 0f
    //动画
    private var mAnimator: ValueAnimator? = null
    //消失(dismiss）回调监听
    private var mDismissListener: OnDismissListener? = null
    //显示(showing)回调监听
    private var mShowListener: OnShowListener? = null
    // The view hides once the slide-out ends; a show before then cancels it.
    private val mHideRunnable = Runnable { visibility = View.GONE }

    init {
        inflate(context, R.layout.custom_view_filter, this)

        mOutsideView = findViewById(R.id.view_outSide)
        mContentView = findViewById(R.id.view_content)
        // The RecyclerView is public so callers can attach their adapter to it.
        mRecyclerView = findViewById(R.id.rv_filter)

        // dismiss is private, so this backdrop tap is the only way the panel closes.
        mOutsideView.setOnClickListener { dismiss() }
    }

    /**动画与淡入淡出监听值处理*/
    private var mUpdateListener: ValueAnimator.AnimatorUpdateListener? = null
        get() = field ?: ValueAnimator.AnimatorUpdateListener { animation ->
            mAnimatorValue = animation?.animatedValue as Float
            // At value 0 the content sits a full height above its place, and at 1 it rests; for a
            // 400 px content height, 0.5 gives a translationY of -200.
            mContentView.translationY = mContentView.measuredHeight * (mAnimatorValue - 1)
            mOutsideView.alpha = mAnimatorValue
        }

    /**设置展示监听*/
    fun setShowListener(showListener: OnShowListener) {
        mShowListener = showListener
    }

    /**设置消失监听*/
    fun setDismissListener(listener: OnDismissListener) {
        mDismissListener = listener
    }


    interface PlanHeightCalculator {
        fun planHeight(): Int
    }
    /**设置计划recyclerView 高度*/
    fun setPlanHeight(calculator: PlanHeightCalculator) {
        // The plan is stored before it is applied, so one set before measuring still takes effect
        // later in onSizeChanged.
        mRecyclerPlanHeight= calculator.planHeight()
        setPlanHeight()
    }

    /**设置高度，算法*/
    private fun setPlanHeight() {
        var height = measuredHeight
        //根本就没有初始化，确定不了layout的高度
        if (height == 0) {
            // A view that has not been measured has no height to cap against, so the plan waits.
            return
        }
        var plan = mRecyclerPlanHeight
        val minPadding = context.dpToPx(30f)
        height -= minPadding
        val layoutParams = mRecyclerView.layoutParams
        // For example, with a height of 800 px and dpToPx(30f) giving 90, the limit is 710; a plan
        // of 900 fixes the list at 710, while 500 (or exactly 710) lets it wrap.
        if (plan > height) {
            layoutParams.height = height
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        mRecyclerView.layoutParams = layoutParams
    }

    /**
     * Runs after the first layout and on every resize, so the cap follows the view's real height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        setPlanHeight()
    }


    /**显示view*/
    fun show() {
        // The listener fires before the animation starts, even if the panel is already showing.
        mShowListener?.onShow()
        // Cancels the pending hide from an earlier dismiss, so the panel cannot vanish partway
        // through showing.
        removeCallbacks(mHideRunnable)
        //有动画，取消
        if (mAnimator != null) {
            mAnimator?.apply {
                removeUpdateListener(mUpdateListener)
                removeAllUpdateListeners()
                cancel()
            }
            mAnimator = null
        }
        //可见
        visibility = View.VISIBLE
        //创建动画
        mAnimator = ObjectAnimator.ofFloat(mAnimatorValue, 1f).apply {
            addUpdateListener(mUpdateListener)
            duration = 300
            interpolator = LinearInterpolator()
            //启动
            start()
        }
    }

    /**消失view*/
    private fun dismiss() {

        // Stops a running show so two animators do not both write mAnimatorValue.
        if (mAnimator != null) {
            mAnimator?.apply {
                removeUpdateListener(mUpdateListener)
                removeAllUpdateListeners()
                cancel()
            }
            mAnimator = null
        }

        // The hide and the dismiss callback are set off right after this starts, so listeners hear
        // of the dismiss as the slide-out begins.
        mAnimator = ObjectAnimator.ofFloat(mAnimatorValue, 0f).apply {
            addUpdateListener(mUpdateListener)
            duration = 300
            interpolator = LinearInterpolator()
            start()
        }

        //延时
        // The 300 ms delay matches the animation, so the view hides once the slide-out ends.
        postDelayed(mHideRunnable, 300)

        //回调dismiss
        mDismissListener?.onDismiss()
    }

    /**回调dismiss*/
    interface OnDismissListener {
        fun onDismiss()
    }

    /**回调展示*/
    interface OnShowListener {
        fun onShow()
    }
}
