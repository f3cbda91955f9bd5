/*
 * Bitmap helpers that decode from files or byte arrays, turn bitmaps into JPEG bytes, downscale
 * them, flatten transparency onto white, compress toward a byte limit, and build a picture file
 * path. The file decoders and the compressors catch their exceptions, print them and return null
 * instead of throwing. Every compression step here writes JPEG, so any alpha channel is lost in
 * the produced bytes.
 */
package com.sylelio.zd.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment

import androidx.core.os.EnvironmentCompat

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlin.math.sqrt

object ImageUtils {

    /**
     * 根据文件地址来解码图片
     */
    fun decodeFile(filePath: String): Bitmap? {
        val options = BitmapFactory.Options()
        var fileInputStream: FileInputStream? = null
        try {
            options.inJustDecodeBounds = false
            fileInputStream = FileInputStream(File(filePath))
            // On any exception the stack trace is printed, the finally block closes the stream,
            // and the method returns null.
            return BitmapFactory.decodeStream(fileInputStream, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    /**
     * 给定宽度，得到合适的缩放值
     *
     * @param f   图片文件
     * @param width   宽
     * @return    相应的位图数据
     */
    fun decodeFile(f: File, width: Int): Bitmap? {
        var b: Bitmap? = null
        try {
            //Decode image size
            val o = BitmapFactory.Options()
            // The first pass decodes only the bounds into outWidth and outHeight without
            // allocating pixels. The stream is then reopened because the first read consumed it.
            o.inJustDecodeBounds = true

            var fis = FileInputStream(f)
            BitmapFactory.decodeStream(fis, null, o)
            fis.close()

            o.inJustDecodeBounds = false
            val o2 = BitmapFactory.Options()
            // Integer division: a 2000 px wide image with width 500 gives 4, so about a quarter in
            // each dimension. A target wider than the image gives 0, which the decoder treats as
            // 1. A width of 0 throws, is caught, and the method returns null.
            o2.inSampleSize = o.outWidth / width
            fis = FileInputStream(f)
            b = BitmapFactory.decodeStream(fis, null, o2)
            fis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return b
    }

    /**
     * 将比特数组转化为bitmap
     *
     * @param bytes byte array
     * @param opts  opts
     * @return Bitmap
     */
    fun bytes2Bitmap(bytes: ByteArray?, opts: BitmapFactory.Options?): Bitmap? {
        return if (bytes != null) {
            if (opts != null)
                // Null bytes give null; null opts decodes with default options.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            else
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } else null
    }

    /**
     * 将bitmap对象转化为比特数组
     *
     * @param needRecycle   是否需要回收bitmap
     * @return byte[] 比特数组
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output)
        // Recycling happens only after compress() has written the bytes, because a recycled bitmap
        // can no longer be compressed.
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 获取height,width大小的位图
     *
     * @param bitmap bitmap对象
     * @param height 高度
     * @param width  宽度
     */
    fun resizeByHW(bitmap: Bitmap, height: Int, width: Int): Bitmap? {
        var bitmap = bitmap
        // The input is re-encoded as JPEG at quality 60, so the result is decoded from those lossy
        // bytes, not from the original pixels.
        val img = readBitmap(bitmap)

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inPurgeable = true
        options.inInputShareable = true
        bitmap = BitmapFactory.decodeByteArray(img, 0, img.size, options)
        options.inJustDecodeBounds = false
        // Integer division runs before sqrt: for 1000×800 bytes and a 100×200 target, 800000 / 200
        // / 100 = 40, and sqrt(40) truncates to 6.
        options.inSampleSize = sqrt((options.outHeight * options.outWidth / width / height).toDouble()).toInt()
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        // This second decode of the same bytes applies the computed sample size and returns a new
        // bitmap whose area is roughly height × width.
        return BitmapFactory.decodeByteArray(img, 0, img.size, options)
    }

    /**
     * 将bitmap对象转化为比特数组
     *
     * @return byte[] 比特数组
     */
    private fun readBitmap(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, output)
        try {
            output.flush()
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return output.toByteArray()
    }

    /**
     * 将每一个像素点按透明度与白色混合，生成不透明的位图
     *
     * @param bitmap bitmap对象
     */
    fun clearBitmapAlphaToWhite(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }

        var index = 0
        val width = bitmap.width
        val height = bitmap.height

        // There is one Int per pixel in row-major order, so pixel (x, y) sits at y * width + x.
        // Both loops and createBitmap rely on this layout.
        val pixels = IntArray(width * height)

        //取得数据
        for (rowIndex in 0 until height) {
            for (columnIndex in 0 until width) {
                pixels[index] = bitmap.getPixel(columnIndex, rowIndex)
                index++
            }
        }

        // 对数据做处理
        for (rowIndex in 0 until height) {
            for (columnIndex in 0 until width) {
                val color = pixels[rowIndex * width + columnIndex]
                pixels[rowIndex * width + columnIndex] = getMixtureWhite(color)
            }
        }
        //生成新的bitmap
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * 得到混合后的颜色，用于处理alpha通道
     */
    private fun getMixtureWhite(colorOriginal: Int): Int {
        val alpha = Color.alpha(colorOriginal)
        var red = Color.red(colorOriginal)
        var green = Color.green(colorOriginal)
        var blue = Color.blue(colorOriginal)
        red = getSingleMixtureWhite(red, alpha)
        green = getSingleMixtureWhite(green, alpha)
        blue = getSingleMixtureWhite(blue, alpha)
        return Color.rgb(red, green, blue)
    }

    /**
     * 得到单色的混合颜色
     */
    private fun getSingleMixtureWhite(colorOriginal: Int, alpha: Int): Int {
        // This blends the channel over white: with channel 100 and alpha 128, 100 * 128 / 255 =
        // 50, and 255 + 50 - 128 = 177. Alpha 255 keeps the channel as it is, and alpha 0 gives
        // 255, pure white.
        val colorResult = 255 + (colorOriginal * alpha / 255) - alpha
        return if (colorResult > 255) 255 else colorResult
    }

    /**
     * 压缩图片到指定的大小
     */
    fun compressBitmap(bitmap: Bitmap, maxBytes: Int): Bitmap? {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)

            var options = 90
            // After the first encode at 85, the loop retries at qualities 90, 80 and so on down to
            // 0. It stops once the bytes fit, or after quality 0 even if they still exceed
            // maxBytes.
            while (baos.toByteArray().size > maxBytes && options >= 0) {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                options -= 10
            }

            val byteArray = baos.toByteArray()
            // The chosen JPEG bytes are decoded back, so the returned bitmap carries the
            // compression artifacts, not the byte size.
            val image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            baos.close()

            return image
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获得压缩到指定大小的byte数组
     */
    fun getCompressBytes(bitmap: Bitmap, maxBytes: Int): ByteArray? {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)

            var options = 90
            // Same quality search as compressBitmap, but the encoded bytes themselves are
            // returned.
            while (baos.toByteArray().size > maxBytes && options >= 0) {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                options -= 10
            }

            val result = baos.toByteArray()
            baos.close()
            return result
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 创建图片
     *
     * @param imageName 图片名称
     * @param isPublic  是否是公共图片目录
     * @return File      文件
     */
    fun createImageFile(context: Context, imageName: String, isPublic: Boolean): File? {
        // An imageName of "abc" gives "IMAGE_abc.jpg".
        val imageFileName = "IMAGE_%s.jpg".format(imageName)
        val storageDir: File? = if (isPublic)
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        else
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        val image = File(storageDir, imageFileName)
        // Only a File path is built and no file is created on disk. It is returned only when the
        // storage holding that path reports MEDIA_MOUNTED; otherwise the result is null.
        return if (Environment.MEDIA_MOUNTED != EnvironmentCompat.getStorageState(image)) {
            null
        } else {
            image
        }
    }
}
