package com.elmemex.base

/** A result: the data, or the message of a failure. The account service adds its code. */
class ResponseBean<T>(val data: T?, val msg: String?, val code: Int = 0) {
    val isSuccess: Boolean get() = code == 0 && data != null
}
