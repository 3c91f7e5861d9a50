/*
 * Retrofit endpoint fetching the ad configuration for a package, channel and version as an RxJava
 * Observable.
 */
package com.elmemex.base.api

import com.elmemex.base.bean.ad.AdsConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AdService {
    @GET("api/ad/config")
    fun getADConfig(
        @Query("package") packageName: String,
        @Query("channel") channel: String,
        @Query("version") versionName: String?
    ): Observable<AdsConfig>
}
