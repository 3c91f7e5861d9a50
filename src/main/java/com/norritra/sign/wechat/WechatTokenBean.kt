/*
 * WeChat token answer; openid stays null when WeChat refuses the code.
 */
package com.norritra.sign.wechat

class WechatTokenBean(val access_token: String?, val openid: String?, val unionid: String?)
