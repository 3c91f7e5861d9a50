package com.elmemex.base

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import kotlin.concurrent.thread

object NetworkUtil {
    /** When set, requests go to this server's scheme, host and port instead (tests use a local one). */
    var redirect: String? = null
    /** The app's one HTTP client, shared with the Retrofit services. */
    internal val client = OkHttpClient()

    /** Posts the form on a worker thread and answers with the body, or with the failure. */
    fun sendPost(
        url: String,
        params: Map<String, String>,
        onSuccess: (String?) -> Unit,
        onFail: (String?) -> Unit
    ) {
        var target = HttpUrl.get(url)
        redirect?.let {
            val r = HttpUrl.get(it)
            target = target.newBuilder().scheme(r.scheme()).host(r.host()).port(r.port()).build()
        }
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        thread {
            try {
                client.newCall(Request.Builder().url(target).post(body).build()).execute().use {
                    if (it.isSuccessful) onSuccess(it.body()?.string()) else onFail(it.message())
                }
            } catch (e: IOException) {
                onFail(e.message)
            }
        }
    }
}
