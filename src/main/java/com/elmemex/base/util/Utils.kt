package com.elmemex.base.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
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

fun iLog(msg: String) {
    Log.i("iLog", msg)
}

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(msg: String) {
    context?.toast(msg)
}
