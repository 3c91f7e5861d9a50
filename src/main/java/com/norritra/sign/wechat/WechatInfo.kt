/*
 * Nullable WeChat profile; WXEntryActivity signs in only when openid is present.
 */
package com.norritra.sign.wechat

class WechatInfo(val openid: String?, val unionid: String?, val nickname: String?, val headimgurl: String?)
