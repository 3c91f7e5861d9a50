/*
 * Stand-in for the payment service (WeChat Pay): billing is an outside service that is not linked
 * into this build. It takes the order and always answers unpaid.
 */
package com.norritra.sign

import android.app.Activity

object Billing {
    /** Pays the order; true once paid. */
    fun pay(activity: Activity, orderId: String) = false
}
