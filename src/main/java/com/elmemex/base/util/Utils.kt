/*
 * Logging and short-toast helpers; logs go under the tag "iLog".
 */
package com.elmemex.base.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment

fun iLog(msg: String) {
    Log.i("iLog", msg)
}

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(msg: String) {
    // Does nothing while the fragment is detached.
    context?.toast(msg)
}
