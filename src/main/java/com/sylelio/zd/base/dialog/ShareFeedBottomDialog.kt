/*
 * Bottom sheet that shares stored content to one of several targets through ShareHelper and then
 * closes. Callers fill the fields with the setters, and the click handlers read them only when
 * tapped, so the setters can run before or after show. Each target button shares, reports its
 * ShareHelper type to the optional choose-type listener, then dismisses. The layout comes from the
 * caller, and only dialog_share2 gets the SMS button wired.
 */
package com.sylelio.zd.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.sylelio.zd.R
import com.sylelio.zd.base.helper.ShareHelper

/**
 * The layout in mLayoutId must contain the wx, pyq and cancel view ids, since init looks them up
 * and sets listeners on them without null checks.
 */
class ShareFeedBottomDialog(context: Context, private val mLayoutId: Int) : Dialog(
    context,
    R.style.DialogTip
) {

    companion object {
        const val WEB_TYPE = 0
        const val TEXT_TYPE = 1
    }

    /**
     * Any value other than WEB_TYPE, not only TEXT_TYPE, takes the text-only branches below.
     */
    private var shareContentType = WEB_TYPE
    private var recentTitle: String? = null
    private var recentContent: String? = null
    private var recentUrl: String? = null
    private var recentIcon: Bitmap? = null
    private var friendTitle: String? = null
    private var smsContent: String? = null
    private var mChooseTypeListener: OnChooseTypeListener? = null

    fun setRecentUrl(recentUrl: String?) {
        // The URL is stored only after passing through removeParams, so a null URL is kept as an
        // empty string.
        this.recentUrl = removeParams(recentUrl)
    }

    fun setShareContentType(shareContentType: Int) {
        this.shareContentType = shareContentType
    }

    fun setRecentTitle(recentTitle: String?) {
        this.recentTitle = recentTitle
    }

    fun setRecentIcon(icon: Bitmap?) {
        recentIcon = icon
    }

    fun setRecentContent(content: String?) {
        recentContent = content
    }

    fun setSmsContent(content: String?) {
        smsContent = content
    }

    fun setFriendTitle(friendTitle: String?) {
        this.friendTitle = friendTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mLayoutId)
        init()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.anim_slide_share_from_bottom)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Builds the pattern group (from|userId|sessionId) and drops each of those parameters with its
     * value. For example, /p?from=x&id=3&userId=7 becomes /p?id=3& after the first replace and
     * /p?id=3 after the second. /p?from=x ends as /p.
     */
    private fun removeParams(originUrl: String?): String {
        return if (originUrl == null) {
            ""
        } else {
            val toRemoved = arrayOf("from", "userId", "sessionId")
            val paramGroup = StringBuilder("(")
            for (item in toRemoved) {
                paramGroup.append("$item|")
            }
            paramGroup.deleteCharAt(paramGroup.length - 1)
            paramGroup.append(")")
            // The lookbehind only matches a name right after ? or &, so a parameter such as
            // xfrom=1 is kept.
            val stripped = originUrl.replace("(?<=[\\?&])$paramGroup=[^&]*&?".toRegex(), "")
            // This strips one trailing ? or any run of trailing &, which are left over when the
            // removed parameters were last or were the only ones.
            stripped.replace("(\\?|&+)$".toRegex(), "")
        }
    }

    private fun init() {
        // 通过短信分享，特定布局才会存在，所以判断layout id
        if (mLayoutId == R.layout.dialog_share2) {
            findViewById<View>(R.id.header_share_sms_tv).setOnClickListener {
                ShareHelper.shareToSMS(context, smsContent)
                mChooseTypeListener?.onChoose(ShareHelper.TYPE_SMS)
                dismiss()
            }
        }
        // The wx button shares title, content, URL and icon in web mode, but only recentContent in
        // text mode.
        findViewById<View>(R.id.header_share_wx_tv).setOnClickListener {
            if (shareContentType == WEB_TYPE) {
                ShareHelper.shareToFriend(
                    recentTitle,
                    recentContent, recentUrl, recentIcon
                )
            } else {
                ShareHelper.shareTxtToFriend(recentContent)
            }
            mChooseTypeListener?.onChoose(ShareHelper.TYPE_WX_FRIEND)
            dismiss()
        }
        findViewById<View>(R.id.header_share_pyq_tv).setOnClickListener {
            if (shareContentType == WEB_TYPE) {
                // In web mode a non-empty friendTitle replaces recentTitle, but only for this
                // target.
                if (TextUtils.isEmpty(friendTitle)) {
                    ShareHelper.shareToMoment(
                        recentTitle,
                        recentContent, recentUrl, recentIcon
                    )
                } else {
                    ShareHelper.shareToMoment(
                        friendTitle,
                        recentContent, recentUrl, recentIcon
                    )
                }
            } else {
                // In text mode a non-empty friendTitle is shared as the text itself, in place of
                // recentContent.
                if (TextUtils.isEmpty(friendTitle)) {
                    ShareHelper.shareTxtToMoment(recentContent)
                } else {
                    ShareHelper.shareTxtToMoment(friendTitle)
                }
            }
            mChooseTypeListener?.onChoose(ShareHelper.TYPE_WX_MOMENT)
            dismiss()
        }
        // Cancel only dismisses and does not notify the choose-type listener.
        findViewById<View>(R.id.tv_bottom_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setChooseTypeListener(listener: OnChooseTypeListener) {
        mChooseTypeListener = listener
    }

    interface OnChooseTypeListener {
        /**
         * 1:微信 2:朋友圈 3:短信
         */
        fun onChoose(type: Int)
    }
}
