/*
 * Gson fills this from a slot's stored JSON. types() pairs four fields with AdType and leaves
 * self_insert_screen out.
 */
package com.elmemex.base.bean.ad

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
