/*
 * Account record decoded from the service's JSON; field names match its keys.
 */
package com.norritra.sign

class UserInfo(
    val user_id: Long?, val user_mobile: String?, val isVip: Boolean,
    val isPermanentVip: Boolean, val vip_close_time: String?
)
