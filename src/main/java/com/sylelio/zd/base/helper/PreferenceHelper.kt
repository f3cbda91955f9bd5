/*
 * Wraps the app's default SharedPreferences for string and boolean values, and stores Serializable
 * objects as private files named by the key. The put methods treat an empty string or a null
 * boolean as removal, so a later get returns the caller's default. serializablePut and
 * serializableGet work as a pair: the first replaces the file named key and the second reads it
 * back. Both print errors rather than throwing them.
 */
package com.sylelio.zd.base.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.sylelio.zd.ZdApplication
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * SharePreference的简化类
 */
@SuppressLint("CommitPrefEdits")
object PreferenceHelper {

    private val sharePreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(ZdApplication.getApp())

    /**
     * An empty or null value removes the key; for example, putString("token", "") followed by
     * getString("token", "x") returns "x".
     */
    fun putString(key: String, value: String?) {
        val editor = sharePreferences.edit()
        if (TextUtils.isEmpty(value))
            editor.remove(key)
        else
            editor.putString(key, value)
        editor.apply()
        editor.apply()
    }

    fun getString(key: String, defValue: String?): String? {
        return sharePreferences.getString(key, defValue)
    }

    /**
     * A null value removes the key, so getBoolean then falls back to its defValue.
     */
    fun putBoolean(key: String, value: Boolean?) {
        val editor = sharePreferences.edit()
        if (value == null)
            editor.remove(key)
        else
            editor.putBoolean(key, value)
        editor.apply()
        editor.apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharePreferences.getBoolean(key, defValue)
    }

    /*********以下方法使用序列化和反序列化存取对象*********/
    fun serializableDelete(key: String) {
        ZdApplication.getApp().deleteFile(key)
    }

    fun <T : Serializable> serializablePut(key: String, t: T) {
        var oos: ObjectOutputStream? = null
        try {
            // The old file is deleted before writing, so a failed write does not leave the
            // previous value in place.
            ZdApplication.getApp().deleteFile(key)
            oos = ObjectOutputStream(ZdApplication.getApp().openFileOutput(key, Context.MODE_PRIVATE))
            oos.writeObject(t)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                oos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null when the file is missing, unreadable or cannot be deserialized. The cast to T
     * is not checked here, so a different stored type fails only where the caller uses the result.
     */
    fun <T : Serializable> serializableGet(key: String): T? {
        var ois: ObjectInputStream? = null
        var returnValue: T? = null
        try {
            ois = ObjectInputStream(ZdApplication.getApp().openFileInput(key))
            returnValue = ois.readObject() as T
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                ois?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return returnValue
    }
}
