/*
 * Holder of AdType, the four ad kinds a slot can enable.
 */
package com.elmemex.base.bean.ad

class AD {
    enum class AdType { OPEN_SCREEN, BANNER, INSERT_SCREEN, NATIVE }
}
