/*
 * Top level of the ad configuration response; data may be null.
 */
package com.elmemex.base.bean.ad

class AdsConfig(val data: AdsData?)
