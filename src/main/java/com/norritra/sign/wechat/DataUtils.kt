/*
 * Parses JSON into the reified type with a fresh Gson, answering null on malformed input.
 */
package com.norritra.sign.wechat

import com.google.gson.Gson
import com.google.gson.JsonParseException

object DataUtils {
    inline fun <reified T> jsonToBean(json: String): T? = try {
        Gson().fromJson(json, T::class.java)
    } catch (e: JsonParseException) {
        null
    }
}
