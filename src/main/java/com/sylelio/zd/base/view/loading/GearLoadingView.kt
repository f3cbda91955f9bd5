/*
 * A custom View that draws two meshing gears inside a square of side size and keeps them turning
 * while it is attached and visible. The constructor reads the size, tooth counts and color, and
 * initGear then places the large gear up-left and the small gear down-right along the main
 * diagonal. One ValueAnimator, built in start and dropped in stop, feeds an angle to both gears,
 * and each update invalidates the view so onDraw repaints them.
 */
package com.sylelio.zd.base.view.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.sylelio.zd.R

class GearLoadingView @JvmOverloads constructor(
        context: Context,
        attrs:AttributeSet? =null,
        defStyleAttr: Int = 0)
    : View(context, attrs,defStyleAttr){

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gearLarge: Gear? = null
    private var gearSmall: Gear? = null
    private var startAngleLarge: Float = 0f
    private var startAngleSmall: Float = 0f
    private var size = 0
    private var gearLargeNum = 0
    private var gearSmallNum = 0

    init {
        val resources = context.resources
        val density = resources.displayMetrics.density

        val array = getContext().obtainStyledAttributes(attrs, R.styleable.GearLoadingView)
        // The default size is 60dp, rounded to pixels.
        size = array.getDimensionPixelSize(R.styleable.GearLoadingView_gl_size, (60 * density + 0.5).toInt())
        gearLargeNum = array.getInt(R.styleable.GearLoadingView_gl_largeNum, 12)
        gearSmallNum = array.getInt(R.styleable.GearLoadingView_gl_smallNum, 8)
        val color = array.getColor(R.styleable.GearLoadingView_gl_color, Color.parseColor("#E2E2E2"))
        array.recycle()

        // This must run after size and the tooth counts are read, because initGear derives every
        // gear position and dimension from them.
        initGear()

        paint.color = color
        paint.strokeWidth = 4f
        paint.style = Paint.Style.FILL
    }

    // 计算齿轮参数
    private fun initGear() {
        val piLarge = (Math.PI / gearLargeNum).toFloat()
        val piSmall = (Math.PI / gearSmallNum).toFloat()
        // This gives each gear its start phase, taken within one tooth period 2π/n; for 12 teeth,
        // 7π/4 mod π/6 = π/12, minus π/24, gives π/24.
        startAngleLarge = (Math.PI * 7 / 4 % (piLarge * 2) - piLarge * 0.5).toFloat()
        startAngleSmall = (Math.PI * 3 / 4 % (piSmall * 2) - piSmall * 1.5).toFloat()

        val sqrt2 = Math.sqrt(2.0)
        val temp = 1 + sqrt2
        // Worked example with size 100 and 12/8 teeth: 100 / (2.414 × 1.667) ≈ 24.85, truncated to
        // 24; the next line gives 100 / (2.414 × 2.5) ≈ 16.
        val hypotenuseSmall = (size / (temp * (1 + gearSmallNum * 1.0 / gearLargeNum)) ).toInt()
        val hypotenuseLarge = (size / (temp * (1 + gearLargeNum * 1.0/ gearSmallNum))).toInt()

        // Half the diagonal is size/(2√2) ≈ 35.36, so with the numbers above disLarge is 11 and
        // disSmall is 19, putting the centers at (39,39) and (69,69).
        val disLarge = (size / (sqrt2 * 2) - hypotenuseSmall).toInt()
        val disSmall = (size / (sqrt2 * 2) - hypotenuseLarge).toInt()

        gearLarge = Gear(
                PointF((size / 2- disLarge).toFloat(), (size / 2 - disLarge).toFloat()),
                gearLargeNum, hypotenuseSmall*2f, startAngleLarge)
        gearSmall = Gear(
                PointF((size / 2 + disSmall).toFloat(), (size / 2 + disSmall).toFloat()),
                gearSmallNum, hypotenuseLarge*2f, startAngleSmall)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the view always takes size × size pixels whatever its
        // layout params request.
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (gearLarge != null) {
            gearLarge!!.draw(canvas, paint)
        }
        if (gearSmall != null) {
            gearSmall!!.draw(canvas, paint)
        }
    }

    private var mAnimator :ValueAnimator? = null

    private fun start() {
        if (mAnimator == null) {
            // The value sweeps gearSmallNum full turns over gearSmallNum × 3 s, so the large gear
            // advances one turn every 3 s.
            mAnimator = ValueAnimator.ofFloat(0f, gearSmallNum * (Math.PI * 2).toFloat()).apply {
                addUpdateListener(mUpdateListener)
                duration = ( gearSmallNum * 3000).toLong()
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            // An animator that already exists is only restarted if it is not running, so repeated
            // start calls never stack animators.
            if (!mAnimator!!.isStarted) {
                mAnimator!!.start()
            }
        }
    }

    private fun stop() {
        if (mAnimator != null) {
            with(mAnimator!!){
                removeUpdateListener(mUpdateListener)
                removeAllUpdateListeners()
                cancel()
            }
            // Clearing the field makes the next start build a new animator from angle 0, so both
            // gears return to their start phases.
            mAnimator = null
        }
    }

    private val mUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
        val angle = animation.animatedValue as Float
        if (gearLarge != null) {
            gearLarge!!.setSportAngular(startAngleLarge + angle)
        }
        if (gearSmall != null) {
            // The small gear turns the other way, scaled by large/small teeth, so with 12 and 8
            // teeth it spins 1.5 times as fast.
            gearSmall!!.setSportAngular(startAngleSmall - angle * gearLargeNum / gearSmallNum)
        }
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    /**
     * Any state other than VISIBLE, such as INVISIBLE or GONE, discards the animator, and becoming
     * visible again starts a new one.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            start()
        } else {
            stop()
        }
    }
}
