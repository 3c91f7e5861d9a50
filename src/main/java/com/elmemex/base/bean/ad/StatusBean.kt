package com.elmemex.base.bean.ad

/** status enables the type; platform "gdt" picks GDT, anything else TouTiao. */
class StatusBean(val status: Boolean?, val platform: String?)
