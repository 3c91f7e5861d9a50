/*
 * Shows a start_page ad over the same splash layout as SplashActivity, in full screen with no
 * title bar and with AdController's loading option turned on. BaseApplication.isFromStart is true
 * while the screen is open; onDestroy clears it and destroys the controller.
 */
package com.elmemex.ad

import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseApplication

class SplashActivityAD : AppCompatActivity() {
    lateinit var builder: AdController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set it to be no title
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_splash)
        Glide.with(this).load(R.drawable.splash_icon).into(findViewById<ImageView>(R.id.icon))
        Glide.with(this).load(R.drawable.splash_text).into(findViewById<ImageView>(R.id.splashText))
        Glide.with(this).load(R.drawable.splash_bottom_ic).into(findViewById<ImageView>(R.id.splashBottomIc))
        BaseApplication.isFromStart = true
        // builder is lateinit and assigned here, so it is initialized by the time onDestroy calls
        // destroy.
        builder = AdController.Builder(this, "start_page")
                .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
                .setLoading(true)
                .create()
        builder.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the key means back does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.isFromStart = false
        builder.destroy()
    }
}
