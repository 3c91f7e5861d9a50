package com.elmemex.base.util

import com.google.gson.Gson
import com.google.gson.JsonParseException

object GsonUtils {
    private val gson = Gson()

    /** Null for malformed JSON and for the text "null". */
    fun <T> parseObject(json: String, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }

    fun GsonString(obj: Any?): String = gson.toJson(obj)
}
