package com.elmemex.base.bean.ad

/** One TypeBean per ad slot, stored under the slot's name. */
class AdsData(
    val start_page: TypeBean?, val see_detail: TypeBean?, val clean_finished: TypeBean?,
    val home_page: TypeBean?, val commonly_used_page: TypeBean?, val my_page: TypeBean?,
    val commonly_used_page_second_level: TypeBean?, val video_management: TypeBean?,
    val exit_page: TypeBean?, val setting_page: TypeBean?, val software_management_page: TypeBean?,
    val game_page: TypeBean?, val advertisement: Advertisement?
)
