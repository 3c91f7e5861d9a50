package com.norritra.sign.wechat

import com.elmemex.base.BaseConstant
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun createApi(): IWXAPI = WXAPIFactory.createWXAPI(BaseConstant.application, WeChatUtils.APP_ID, true)

object DataUtils {
    inline fun <reified T> jsonToBean(json: String): T? = try {
        Gson().fromJson(json, T::class.java)
    } catch (e: JsonParseException) {
        null
    }
}

class WechatTokenBean(val access_token: String?, val openid: String?, val unionid: String?)

class WechatInfo(val openid: String?, val unionid: String?, val nickname: String?, val headimgurl: String?)
