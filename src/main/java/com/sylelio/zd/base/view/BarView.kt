/*
 * A title bar, inflated from a layout, that shows a title and up to four buttons whose colours
 * follow a light or dark mode. Construction reads the mode from XML, inflates the layout and then
 * paints it; setMode repaints it later. Each button setter goes through setButtonEvent, which
 * fills a TextView from a BarButton or clears it. setDefaultBack picks its arrow icon from the
 * mode at call time, and a later setMode does not swap that icon.
 */
package com.sylelio.zd.base.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sylelio.zd.R

/**条*/
class BarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var lightMode = false
    init {
        context.obtainStyledAttributes(attrs, R.styleable.BarView).also {
            // Without the attribute the bar starts in dark mode.
            lightMode = it.getBoolean(R.styleable.BarView_bv_lightMode,false)
        }.recycle()

        // changeMode looks up its child views in this layout, so inflation must come before it.
        inflate(context, R.layout.custom_view_bar, this)
        changeMode()
    }

    private fun changeMode(){
        findViewById<RelativeLayout>(R.id.rl_bar).apply {
            setBackgroundColor(if (lightMode) Color.parseColor("#FFFFFF") else Color.parseColor("#1C1E28"))
        }
        findViewById<TextView>(R.id.tv_title).apply {
            setTextColor(if (lightMode) Color.parseColor("#000000") else Color.parseColor("#FFFFFF"))
        }
        findViewById<TextView>(R.id.btn_left).apply {
            // The dark value is ARGB, so in dark mode the button text is white with alpha 0xE6.
            setTextColor(if (lightMode) Color.parseColor("#373737") else Color.parseColor("#E6FFFFFF"))
        }
        findViewById<TextView>(R.id.btn_left_second).apply {
            setTextColor(if (lightMode) Color.parseColor("#373737") else Color.parseColor("#E6FFFFFF"))
        }
        findViewById<TextView>(R.id.btn_right).apply {
            setTextColor(if (lightMode) Color.parseColor("#373737") else Color.parseColor("#E6FFFFFF"))
        }
        findViewById<TextView>(R.id.btn_right_second).apply {
            setTextColor(if (lightMode) Color.parseColor("#373737") else Color.parseColor("#E6FFFFFF"))
        }
    }

    /**
     * Only the background and text colours are reapplied here; icons already set on the buttons
     * stay as they are.
     */
    fun setMode(light:Boolean){
        this.lightMode = light
        changeMode()
    }

    fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tv_title).apply {
            text = title
        }
    }

    fun setDefaultBack(activity: Activity?) {
        // The empty text leaves only the arrow showing; light mode takes the dark arrow so it
        // contrasts with the white bar.
        setLeftBtn( BarButton(
                "",
                if (lightMode) ContextCompat.getDrawable(context,R.drawable.ic_back_arrow_dark) else  ContextCompat.getDrawable(context,R.drawable.ic_back_arrow_light),
                View.OnClickListener {
                    // With a null activity the button still appears, but tapping it does nothing.
                    activity?.onBackPressed()
                }
        ))
    }

    /**左边按钮*/
    fun setLeftBtn(btn: BarButton?) {
        setButtonEvent(findViewById(R.id.btn_left), btn)
    }

    /**左边第二按钮*/
    fun setLeftSecondBtn(btn: BarButton?) {
        setButtonEvent(findViewById(R.id.btn_left_second), btn)
        // The separator next to the second left button is shown only while that button exists.
        findViewById<View>(R.id.line_left).visibility = if (btn == null) View.GONE else View.VISIBLE
    }

    /**右边按钮*/
    fun setRightBtn(btn: BarButton?) {
        setButtonEvent(findViewById(R.id.btn_right), btn)
    }

    /**右边第二按钮*/
    fun setRightSecondBtn(btn: BarButton?) {
        setButtonEvent(findViewById(R.id.btn_right_second), btn)
    }


    /**
     * Passing null clears the text, icon and listener, which is how a caller removes a button from
     * the bar.
     */
    private fun setButtonEvent(btn: TextView, btnEvent: BarButton?) {
        if (btnEvent == null) {
            btn.text = null
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            btn.setOnClickListener(null)
        } else {
            btn.text = btnEvent.text
            // The icon sits at the start edge, and intrinsic bounds size it from the drawable
            // itself.
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(btnEvent.icon, null, null, null)
            btn.setOnClickListener(btnEvent.click)
        }
    }


}
