/*
 * Handles WeChat sign-in. It holds one shared SDK handle, sends an auth request, and wraps two
 * callback-based POSTs to the WeChat OAuth endpoints as suspend functions. The token call comes
 * first, since the user-info call needs an access token. Both results come back as a ResponseBean
 * holding either the parsed data or an error message.
 */
package com.norritra.sign.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.elmemex.base.NetworkUtil
import com.elmemex.base.ResponseBean
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object WeChatUtils {

    /**
     * Assigning this first touches the object, so init has already registered the initial value. A
     * new value reaches only later broadcast re-registrations and token requests.
     */
    var APP_ID = "YOUR_WECHAT_APP_ID"
    const val WECHAT_SECRET = "YOUR_WECHAT_SECRET"
    internal val api : IWXAPI by lazy { createApi() }

    /**
     * Runs after the property initializers in declaration order, so APP_ID is set here and this
     * line is what creates the lazy api.
     */
    init {
        api.registerApp(APP_ID)
    }

    // 动态监听微信启动广播进行注册到微信
    private fun regToWx(context: Context) {
        // Registers again each time WeChat broadcasts this refresh action, for as long as the
        // context's receiver stays registered.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { // 将该app注册到微信
                api.registerApp(APP_ID)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    fun signInWechat() {
        // If WeChat is not installed, this returns without sending anything or invoking any
        // callback.
        if (api.isWXAppInstalled) {
            //发起登录请求
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
        }
    }

    // 获取token
    suspend fun getWechatAccessToken(code: String): ResponseBean<WechatTokenBean> {
        // Suspends until NetworkUtil calls back. A success body is parsed into the bean with a
        // null message, and a failure resumes with null data and the message.
        return suspendCoroutine { continuation ->
            NetworkUtil.sendPost("https://api.weixin.qq.com/sns/oauth2/access_token",//请求路径
                    mapOf(//body参数
                        "appid" to APP_ID,
                        "secret" to WECHAT_SECRET,
                        "code" to code,
                        "grant_type" to "authorization_code"),
                    { result: String? ->
                        result?.let {
                            val wechatTokenBean : WechatTokenBean = DataUtils.jsonToBean(it)!!
                            continuation.resume(ResponseBean(wechatTokenBean, null))
                        }
                    },
                    { msg: String? ->
                        continuation.resume(ResponseBean<WechatTokenBean>(null, msg))
                    })
        }
    }

    // 获取微信信息
    suspend fun getWechatUserinfo(access_token: String, openid: String): ResponseBean<WechatInfo> {
        // Uses the same suspend-and-resume pattern as the token call, with the language fixed to
        // zh_CN.
        return suspendCoroutine { continuation ->
            NetworkUtil.sendPost("https://api.weixin.qq.com/sns/userinfo",//请求路径
                    mapOf(//body参数
                            "openid" to openid,
                            "access_token" to access_token,
                            "lang" to "zh_CN"),
                    { result: String? ->
                        result?.let {
                            val wechatInfo : WechatInfo = DataUtils.jsonToBean(it)!!
                            continuation.resume(ResponseBean(wechatInfo, null))
                        }
                    },
                    { msg: String? ->
                        continuation.resume(ResponseBean<WechatInfo>(null, msg))
                    })
        }
    }
}
