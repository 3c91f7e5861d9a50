/*
 * Shows a full-screen WebView loading url(), by default the "url" extra, which goToPrivacyPolicy
 * fills with the bundled privacy page. Subclasses override url(), and a null result leaves the
 * page blank.
 */
package com.elmemex.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows a page of the app's assets. */
open class WebViewActivity : AppCompatActivity() {
    companion object {
        private const val URL_KEY = "url"

        fun goToPrivacyPolicy(context: Context) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(URL_KEY, "file:///android_asset/privacy.html")
            )
        }
    }

    open fun url(): String? = intent.getStringExtra(URL_KEY)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply { url()?.let { loadUrl(it) } })
    }
}
