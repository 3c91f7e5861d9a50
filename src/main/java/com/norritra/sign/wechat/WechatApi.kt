/*
 * Builds the WeChat SDK API for the app's id, using the application context.
 */
package com.norritra.sign.wechat

import com.elmemex.base.BaseConstant
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun createApi(): IWXAPI = WXAPIFactory.createWXAPI(BaseConstant.application, WeChatUtils.APP_ID, true)
