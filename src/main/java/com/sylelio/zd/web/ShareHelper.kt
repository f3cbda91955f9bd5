/*
 * Shares a web page with a thumbnail. shareH5 gets the bitmap: the launcher icon when thumb is
 * empty or fails to load, otherwise the image Glide loads from thumb. It hands the bitmap to
 * handleShareInfo, which scales it to 100 by 100. When wxType matches ShareInfo.TYPE_CHAT or
 * TYPE_TIMELINE, it shares straight to friend or moment. Otherwise it fills a
 * ShareFeedBottomDialog with title, message, url and thumb and shows it.
 */
package com.sylelio.zd.web

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sylelio.zd.R
import com.sylelio.zd.base.dialog.ShareFeedBottomDialog
import com.sylelio.zd.base.helper.ShareHelper.shareToFriend
import com.sylelio.zd.base.helper.ShareHelper.shareToMoment
import com.sylelio.zd.base.util.ImageUtils

class ShareHelper {
    companion object {
        fun shareH5(context: Context, info: ShareInfo) {
            if (info.thumb.isNullOrEmpty()) {
                val shareIcon = (ContextCompat.getDrawable(context, R.mipmap.ic_launcher) as BitmapDrawable).bitmap
                handleShareInfo(context, info, shareIcon)
            } else {
                // Loading is asynchronous, so the share happens later in a Glide callback, not
                // before shareH5 returns.
                Glide.with(context)
                    .asBitmap()
                    .load(info.thumb)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            handleShareInfo(context, info, resource)
                        }

                        // A failed load still shares, using the same launcher icon as the
                        // empty-thumb case.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            val shareIcon = (ContextCompat.getDrawable(context, R.mipmap.ic_launcher) as BitmapDrawable).bitmap
                            handleShareInfo(context, info, shareIcon)
                        }
                    })
            }
        }

        internal fun handleShareInfo(context: Context, shareInfo: ShareInfo, shareIcon: Bitmap) {
            val thumb = ImageUtils.resizeByHW(shareIcon, 100, 100)
            // Any other wxType, including null, goes to the dialog.
            if (ShareInfo.TYPE_CHAT == shareInfo.wxType) {
                shareToFriend(shareInfo.title, shareInfo.message, shareInfo.value, thumb)
            } else if (ShareInfo.TYPE_TIMELINE == shareInfo.wxType) {
                shareToMoment(shareInfo.title, shareInfo.message, shareInfo.value, thumb)
            } else {
                ShareFeedBottomDialog(context, R.layout.dialog_share).apply {
                    setRecentTitle(shareInfo.title)
                    setRecentContent(shareInfo.message)
                    setRecentUrl(shareInfo.value)
                    setRecentIcon(thumb)
                    show()
                }
            }
        }
    }

}
