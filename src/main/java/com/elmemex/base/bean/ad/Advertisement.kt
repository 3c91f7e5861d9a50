/*
 * String settings for the two ad networks, as the fields name them; any field absent from the JSON
 * is null.
 */
package com.elmemex.base.bean.ad

class Advertisement(
    val kTouTiaoAppKey: String?, val kTouTiaoKaiPing: String?, val kTouTiaoBannerKey: String?,
    val kTouTiaoChaPingKey: String?, val kTouTiaoSeniorKey: String?, val kTouTiaoJiLiKey: String?,
    val kGDTMobSDKAppKey: String?, val kGDTMobSDKChaPingKey: String?, val kGDTMobSDKKaiPingKey: String?,
    val kGDTMobSDKBannerKey: String?, val kGDTMobSDKNativeKey: String?, val kGDTMobSDKJiLiKey: String?
)
