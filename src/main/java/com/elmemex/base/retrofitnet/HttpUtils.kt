package com.elmemex.base.retrofitnet

import com.elmemex.base.BaseConstant
import com.elmemex.base.NetworkUtil
import com.elmemex.base.R
import io.reactivex.Completable
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Proxy

object HttpUtils {
    /** The API server; the api_host setting unless set (tests point it at a local server). */
    var baseUrl: String? = null

    /** Completes once the last ad configuration request has answered or failed. */
    var adConfigAnswered: Completable = Completable.complete()
        private set

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl ?: BaseConstant.application.getString(R.string.api_host))
        .client(NetworkUtil.client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(service)

    /** The service, with each request shared so adConfigAnswered follows it without asking twice. */
    fun <T> setServiceForADConfig(service: Class<T>): T {
        val real = create(service)
        return service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, m, args ->
            (m.invoke(real, *(args ?: arrayOf())) as Observable<*>).cache()
                .also { adConfigAnswered = it.ignoreElements().onErrorComplete() }
        })!!
    }
}
