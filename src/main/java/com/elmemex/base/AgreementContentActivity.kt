package com.elmemex.base

class AgreementContentActivity : WebViewActivity() {
    // "fuwu" is the user service agreement, the only one the app links to.
    override fun url() = if (intent.getStringExtra("agreement_flag") == "fuwu")
        "file:///android_asset/agreement.html" else null
}
