/*
 * Turns a File into a Uri: from Android N onward it uses the FileProvider under a fixed authority,
 * and on older versions a plain file Uri.
 */
package com.sylelio.zd.base.helper

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

class FileHelper {
    companion object {
        /**
         * Must match a FileProvider authority declared in the manifest, otherwise getUriForFile
         * throws.
         */
        private const val FILE_PROVIDER_NAME = "com.sylelio.zd.android.fileprovider"
        fun getUri(context: Context, file: File): Uri {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, FILE_PROVIDER_NAME, file)
            } else {
                Uri.fromFile(file)
            }
        }
    }
}
