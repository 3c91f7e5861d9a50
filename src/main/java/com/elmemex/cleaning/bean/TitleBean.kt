package com.elmemex.cleaning.bean

/** A tile of a tools list. */
class TitleBean(val title: String?, val describe: String?, val icon: Int?, val activity: Class<*>?)
