/*
 * Shows a centred loading dialog that the user cannot cancel, with a message that can change while
 * it is open. The message is kept in mContent, and bindView copies it into the text view, so
 * setContent also works before onCreate. The text is then bound once the layout is set. The
 * timeout and the delayed dismiss both post to one main-looper handler, and the dismiss override
 * clears that queue.
 */
package com.sylelio.zd.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.sylelio.zd.R

class ProgressDialog(context: Context) : Dialog(context, R.style.DialogProgress) {
    private var mContentTv: TextView? = null

    init {
        // The back key and outside touches are both blocked, so the dialog closes only through
        // dismiss, dismiss(delayMs) or the timeout.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private var mContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        mContentTv = findViewById(R.id.progress_content_tv)
        bindView()

        window?.apply {
            setGravity(Gravity.CENTER)
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    fun setContent(msg: String?) {
        mContent = msg
        bindView()
    }

    private fun bindView() {
        // Before onCreate the text view is null and this does nothing. Null or empty content falls
        // back to the loading string.
        mContentTv?.run {
            text = if (TextUtils.isEmpty(mContent)) this@ProgressDialog.context.getString(R.string.loading) else mContent
        }
    }

    private val mHandler = Handler(Looper.getMainLooper())
    private var mOnTimeoutListener: OnTimeoutListener? = null

    /**
     * A timeout of zero or less only shows the dialog. Otherwise, unless the dialog is dismissed
     * first, the listener fires, then the dialog is dismissed.
     */
    fun show(timeOutMs: Int, onTimeoutListener: OnTimeoutListener) {
        show()
        if (timeOutMs > 0) {
            mOnTimeoutListener = onTimeoutListener
            mHandler.postDelayed({
                mOnTimeoutListener?.timeout()
                dismiss()
            }, timeOutMs.toLong())
        }
    }

    fun dismiss(delayMs: Int) {
        if (delayMs <= 0) {
            dismiss()
        } else {
            // For example, 500 posts a dismiss that runs after 500 ms unless an earlier dismiss
            // clears the queue first.
            mHandler.postDelayed({ dismiss() }, delayMs.toLong())
        }
    }

    override fun dismiss() {
        // A pending timeout or delayed dismiss would otherwise fire later, on a later show.
        mHandler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    interface OnTimeoutListener {
        fun timeout()
    }
}
