/*
 * Sends text, images and webpage links to a WeChat chat or the timeline, and opens the system SMS
 * composer with prefilled text. Each public WeChat method only picks a scene and delegates to one
 * of three private builders. Each builder gets a handle from getWxApi, wraps its content in a
 * WXMediaMessage with a thumbnail, tags a SendMessageToWX.Req with buildTransaction and sends it.
 * When WeChat is missing, getWxApi returns null after a toast, so the builder returns without
 * sending. SMS goes through an Android intent rather than the SDK.
 */
package com.sylelio.zd.base.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.sylelio.zd.R
import com.sylelio.zd.ZdApplication
import com.sylelio.zd.base.util.ImageUtils
import com.sylelio.zd.base.util.toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareHelper {

    private const val DEFAULT_SHARE_TITLE = "开好车"
    private const val DEFAULT_SHARE_CONTENT = ""

    /**
     * 分享到微信好友
     */
    const val TYPE_WX_FRIEND = 1

    /**
     * 分享到微信朋友圈
     */
    const val TYPE_WX_MOMENT = 2

    /**
     * 分享到到系统的短信
     */
    const val TYPE_SMS = 3

    /**
     * Builds a new API handle on every call rather than caching one. A null result means WeChat is
     * not installed and the user has already seen a toast.
     */
    private fun getWxApi(): IWXAPI? {
        val wxApi = WXAPIFactory.createWXAPI(ZdApplication.getApp(), "YOUR_WECHAT_APP_ID", false)
        if (!wxApi.isWXAppInstalled) {
            ZdApplication.getApp().toast(R.string.no_wechat_hint)
            return null
        }
        // The SDK wants the app id registered with WeChat before any request is sent.
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        return wxApi
    }

    fun shareImageToFriend(bitmap: Bitmap) {
        shareImageToWX(bitmap, SendMessageToWX.Req.WXSceneSession)
    }

    fun shareImageToMoment(bitmap: Bitmap) {
        shareImageToWX(bitmap, SendMessageToWX.Req.WXSceneTimeline)
    }

    private fun shareImageToWX(bm: Bitmap, scene: Int) {
        val wxApi = getWxApi() ?: return
        val imageObject = WXImageObject(bm)

        val msg = WXMediaMessage(imageObject)
        // The thumbnail is half the source size in each dimension, using integer division. For
        // example, a 1080x1920 bitmap gives 540x960, and an odd width of 1081 gives 540.
        val thumbBmp = Bitmap.createScaledBitmap(bm, bm.width / 2, bm.height / 2, true)
        // The 32 * 1024 (32768) byte limit is passed to the compressor. The check below compares
        // the returned bytes against the same limit.
        msg.thumbData = ImageUtils.getCompressBytes(thumbBmp, 32 * 1024)

        if (msg.thumbData != null && msg.thumbData.size > 32 * 1024) {
            ZdApplication.getApp().toast("照片过大")
        }

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
    }

    fun shareTxtToMoment(content: String?) {
        shareTxtToWX(content, SendMessageToWX.Req.WXSceneTimeline)
    }

    fun shareTxtToFriend(content: String?) {
        shareTxtToWX(content, SendMessageToWX.Req.WXSceneSession)
    }

    private fun shareTxtToWX(content: String?, scene: Int) {
        val wxApi = getWxApi() ?: return

        //初始化一个WXTextObject对象，填写分享的文本内容
        val textObj = WXTextObject()
        // A null content is passed through unchanged, both here and into messageExt.
        textObj.text = content

        //用WXTextObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj

        // The launcher icon serves as the thumbnail. Its alpha is cleared to white before use.
        val drawable = ContextCompat.getDrawable(ZdApplication.getApp(), R.mipmap.ic_launcher) as BitmapDrawable?

        if (drawable != null) {
            msg.setThumbImage(ImageUtils.clearBitmapAlphaToWhite(drawable.bitmap))
        }
        msg.description = DEFAULT_SHARE_TITLE
        msg.messageExt = content


        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text") //transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = scene

        //调用api接口，发送数据到微信
        wxApi.sendReq(req)
    }

    fun shareToMoment(title: String?, content: String?, url: String?, icon: Bitmap?) {
        shareToWX(title, content, url, icon, SendMessageToWX.Req.WXSceneTimeline)
    }


    fun shareToFriend(title: String?, content: String?, url: String?, icon: Bitmap?) {
        shareToWX(title, content, url, icon, SendMessageToWX.Req.WXSceneSession)
    }


    private fun shareToWX(title: String?, content: String?, url: String?, icon: Bitmap?, scene: Int) {
        val wxApi = getWxApi() ?: return
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url


        val req = SendMessageToWX.Req()
        val msg = WXMediaMessage(webpage)
        // A null title falls back to the default title. A null content becomes an empty string for
        // both description and messageExt.
        msg.title = title ?: DEFAULT_SHARE_TITLE

        //描述内容
        msg.description = content ?: DEFAULT_SHARE_CONTENT
        msg.messageExt = content ?: DEFAULT_SHARE_CONTENT

        //thumbnail
        if (icon == null) {
            // With no icon supplied, the launcher bitmap is used as is. Only a caller-supplied
            // icon has its alpha cleared to white.
            val drawableById: Drawable? = ContextCompat.getDrawable(ZdApplication.getApp(), R.mipmap.ic_launcher)
            if (drawableById != null) {
                msg.setThumbImage((drawableById as BitmapDrawable).bitmap)
            }
        } else {
            msg.setThumbImage(ImageUtils.clearBitmapAlphaToWhite(icon))
        }

        req.message = msg
        req.transaction = buildTransaction("webpage")


        req.scene = scene
        wxApi.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current time in milliseconds to the type. For example, "webpage" at 12345 ms
        // gives "webpage12345", and a null type gives just "12345".
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun shareToSMS(context: Context,content: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK allows the call to start an activity from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("sms_body", content)
        intent.data = Uri.parse("smsto:")
        val pm = context.packageManager
        // Starts the composer only when some app resolves the smsto: view intent. Otherwise it
        // shows a toast instead of throwing.
        if (pm?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.system_sms_setting, Toast.LENGTH_SHORT).show()
        }
    }
}
