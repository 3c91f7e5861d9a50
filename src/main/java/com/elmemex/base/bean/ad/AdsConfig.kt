package com.elmemex.base.bean.ad

class AD {
    enum class AdType { OPEN_SCREEN, BANNER, INSERT_SCREEN, NATIVE }
}

class AdsConfig(val data: AdsData?)

/** One TypeBean per ad slot, stored under the slot's name. */
class AdsData(
    val start_page: TypeBean?, val see_detail: TypeBean?, val clean_finished: TypeBean?,
    val home_page: TypeBean?, val commonly_used_page: TypeBean?, val my_page: TypeBean?,
    val commonly_used_page_second_level: TypeBean?, val video_management: TypeBean?,
    val exit_page: TypeBean?, val setting_page: TypeBean?, val software_management_page: TypeBean?,
    val game_page: TypeBean?, val advertisement: Advertisement?
)

class Advertisement(
    val kTouTiaoAppKey: String?, val kTouTiaoKaiPing: String?, val kTouTiaoBannerKey: String?,
    val kTouTiaoChaPingKey: String?, val kTouTiaoSeniorKey: String?, val kTouTiaoJiLiKey: String?,
    val kGDTMobSDKAppKey: String?, val kGDTMobSDKChaPingKey: String?, val kGDTMobSDKKaiPingKey: String?,
    val kGDTMobSDKBannerKey: String?, val kGDTMobSDKNativeKey: String?, val kGDTMobSDKJiLiKey: String?
)

/** Which ad types a slot enables. */
class TypeBean(
    val open_screen: StatusBean?, val banner: StatusBean?, val insert_screen: StatusBean?,
    val native_ad: StatusBean?, val self_insert_screen: StatusBean?
) {
    fun types() = mapOf(
        AD.AdType.OPEN_SCREEN to open_screen, AD.AdType.BANNER to banner,
        AD.AdType.INSERT_SCREEN to insert_screen, AD.AdType.NATIVE to native_ad
    )
}

/** status enables the type; platform "gdt" picks GDT, anything else TouTiao. */
class StatusBean(val status: Boolean?, val platform: String?)
