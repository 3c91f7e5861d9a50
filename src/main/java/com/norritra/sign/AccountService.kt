/*
 * Retrofit interface to the account API. Each method posts form-encoded fields to a path relative
 * to the Retrofit instance's base URL. Being suspend functions, they return the decoded
 * ResponseBean body. AccountManager creates the service on each call and supplies the user id from
 * the stored account.
 */
package com.norritra.sign

import com.elmemex.base.ResponseBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The account service, at the API server. */
interface AccountService {
    @FormUrlEncoded
    @POST("api/user/login")
    suspend fun login(@Field("openid") openid: String?, @Field("unionid") unionid: String?, @Field("nickname") nickname: String?): ResponseBean<UserInfo>

    @FormUrlEncoded
    @POST("api/user/info")
    suspend fun info(@Field("user_id") userId: Long): ResponseBean<UserInfo>

    @FormUrlEncoded
    @POST("api/user/bind_phone")
    suspend fun bindPhone(@Field("user_id") userId: Long, @Field("mobile") mobile: String): ResponseBean<UserInfo>

    @FormUrlEncoded
    @POST("api/user/log_off")
    suspend fun logOff(@Field("user_id") userId: Long): ResponseBean<Boolean>

    /**
     * The answer's data is the order id as a string.
     */
    @FormUrlEncoded
    @POST("api/order")
    suspend fun order(@Field("user_id") userId: Long, @Field("product") product: String): ResponseBean<String>

    @FormUrlEncoded
    @POST("api/feedback")
    suspend fun feedback(@Field("content") content: String, @Field("contact") contact: String): ResponseBean<Boolean>
}
