/*
 * Thin wrapper over the private "sp_util" preferences file. Each getInstance builds a new wrapper
 * on the same file and needs BaseConstant.application set first.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.SharedPreferences
import com.elmemex.base.BaseConstant

class SPUtil private constructor(private val sp: SharedPreferences) {
    companion object {
        fun getInstance() =
            SPUtil(BaseConstant.application.getSharedPreferences("sp_util", Context.MODE_PRIVATE))
    }

    fun putString(key: String, value: String?): SPUtil {
        // apply writes asynchronously, so the value is readable at once but saved later.
        sp.edit().putString(key, value).apply()
        return this
    }

    /**
     * Null when the key is absent.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    /**
     * False when the key is absent.
     */
    fun getBoolean(key: String) = sp.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
