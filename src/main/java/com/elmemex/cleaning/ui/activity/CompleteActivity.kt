/*
 * Shows the result screen after a clean, with a description passed in by the caller. It can also
 * run a five-second countdown of the freed bytes or the photo count over a wave and a background
 * colour fade. Callers build the intent with the companion's getIntent overloads, which put the
 * description plus either a byte size or a photo count. showAnimation then picks the countdown
 * from whichever of these is nonzero. If the "clean_finished" config in SPUtil enables
 * self_insert_screen, initView preloads two ad views, and the end of the countdown opens the
 * interstitial activity when any of them exists.
 */
package com.elmemex.cleaning.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View

import com.elmemex.ad.AdViewCall
import com.elmemex.ad.CompleteAdActivity
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.cleaning.R
import com.elmemex.cleaning.utils.formatFileSize
import com.elmemex.cleaning.utils.getSizeString
import com.elmemex.cleaning.view.wave.WaveHelper
import kotlinx.android.synthetic.main.act_complete_clean.*

class CompleteActivity : BaseActivity2() {
    companion object {
        private const val DES_K = "des_k"
        private const val FILE_SIZE_KEY = "file_size"
        const val ANIMATOR_KEY = "is_animator"
        private const val PHOTO_COUNT_KEY = "photo_count_k"

        /**
         * Base builder that sets only the description extra. With it, showAnimation finds neither
         * count and hides the animation panel, unless ANIMATOR_KEY false stops it first.
         */
        fun getIntent(context: Context?, des: String): Intent {
            val intent = Intent(context, CompleteActivity::class.java)
            intent.putExtra(DES_K, des)
            return intent
        }

        /**
         * Returns null without a context. Otherwise it formats the freed size into the
         * SuccessfulClean template and also stores the raw byte count that drives the countdown.
         */
        fun getIntent(context: Context?, fileSize: Long): Intent? {
            if (context == null) return null
            val des: String = context.resources.getString(R.string.SuccessfulClean)
            val cleanText = String.format(des, getSizeString(fileSize))
            return getIntent(context, cleanText).apply {
                putExtra(FILE_SIZE_KEY, fileSize)
            }
        }

        /**
         * Works like the size overload but for a photo count. A count of 0 is stored, yet
         * showAnimation treats it as absent.
         */
        fun getIntent(context: Context?, photoCount: Int): Intent? {
            if (context == null) return null
            val des: String = context.resources.getString(R.string.SuccessfulClean_photo)
            val cleanText = String.format(des, photoCount)
            return getIntent(context, cleanText).apply {
                putExtra(PHOTO_COUNT_KEY, photoCount)
            }
        }
    }

    private var waveHelper: WaveHelper? = null
    private var textAnim: ValueAnimator? = null
    // The setter writes each new value to the number and unit views, so assigning it during the
    // countdown redraws the text. formatFileSize returns the number text and the unit as a pair.
    private var garbageSize = 0L
        set(value) {
            field = value
            val m = BaseConstant.application.formatFileSize(value)
            text_a?.text = m.first
            garbageUnit?.text = m.second
        }

    override fun getLayoutId() = R.layout.act_complete_clean

    override fun initView() {
        setContentText(R.string.cleanComplete)
        baseBarRoot?.visibility = View.GONE

        cleanSize.text = intent.getStringExtra(DES_K)

        showAnimation()

        AdController.Builder(this, "clean_finished").setContainer(frameLayout)
            .setBannerContainer(bannerAd)
            .create()
            .show()

        // The config is JSON stored under "clean_finished". If the key is missing or
        // self_insert_screen is not enabled, the preload is skipped.
        val load =
            SPUtil.getInstance().getString("clean_finished")
        load?.let {
            val parseObject = GsonUtils.parseObject<TypeBean>(
                it, TypeBean::class.java
            )

            val selfInsertScreen: StatusBean? = parseObject?.self_insert_screen
            if (selfInsertScreen?.status == true) {
                val gsonString = GsonUtils.GsonString(selfInsertScreen)
                // preload two interstitial ad views for the completion page
                repeat(2) {
                    // Runs twice with the same serialized config; onAnimationEnd later checks
                    // CompleteAdActivity.adViews for a non-null entry.
                    CompleteAdActivity.initAdView(this, gsonString, object : AdViewCall {})
                }
            }
        }

    }

    override fun initListener() {
        weChat.setOnClickListener {
            val intent = Intent(this, WeChatAndQQCleanActivity::class.java)
            intent.putExtra("key", "we_chat")
            startActivity(intent)
        }
        qq.setOnClickListener {
            val intent = Intent(this, WeChatAndQQCleanActivity::class.java)
            intent.putExtra("key", "qq")
            startActivity(intent)
        }
        picture.setOnClickListener {
            startActivity(Intent(this, PhotoCleanActivity::class.java))
        }

        // INVISIBLE keeps the tile's space in the layout, unlike GONE on the other screen.
        if (BaseConstant.channel == "_oppo") software.visibility = View.INVISIBLE else software.visibility =
            View.VISIBLE
        software.setOnClickListener {
            startActivity(Intent(this, AppActivity2::class.java))
        }
        tzl.setOnClickListener {
        }
        shortVideo.setOnClickListener {
            startActivity(Intent(this, ShortVideoDesActivity::class.java))
        }
    }

    private fun showAnimation() {
        // An absent extra means animate. Passing false skips the countdown, the wave, the colour
        // fade and the end listener, so no interstitial opens.
        if (!intent.getBooleanExtra(ANIMATOR_KEY, true)) {
            return
        }
        val photoCount = intent.getIntExtra(PHOTO_COUNT_KEY, 0)
        val fileSize = intent.getLongExtra(FILE_SIZE_KEY, 0L)
        // A photo count wins when both extras are set. When neither is set, the panel is hidden
        // and textAnim stays null, so the end listener is never attached.
        if (photoCount != 0) {
            showPhotoAnimation(photoCount)
        } else if (fileSize != 0L) {
            this.garbageSize = fileSize
            showFileSizeAnimation()
        } else {
            includeAnim.visibility = View.GONE
        }
        // The wave starts in every animating case, even when the panel was just hidden.
        waveHelper = WaveHelper(waveView)
        waveHelper?.start()
        // ValueAnimator.ofArgb needs API 21, so on older devices the panel keeps its layout
        // background.
        val animObject = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ValueAnimator.ofArgb(Color.parseColor("#0c69c7"), Color.parseColor("#0fc7dc")) else null
        animObject?.apply {
            duration = 5000
            addUpdateListener {
                includeAnim.setBackgroundColor(it.animatedValue as Int)
            }
            start()
        }

        // Only attached when one of the countdowns created textAnim, and attached after that
        // countdown's start call.
        textAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            // At the end the title bar comes back, the panel hides and the wave stops. The config
            // is then read again, so the interstitial opens only if a preloaded view exists and
            // self_insert_screen is still enabled.
            override fun onAnimationEnd(p0: Animator?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    constraint.elevation = 13f
                }
                baseBarRoot?.visibility = View.VISIBLE
                includeAnim.visibility = View.GONE

                waveHelper?.cancel()
                val adView = CompleteAdActivity.adViews
                if (adView.any { it != null }) {
                    val load =
                        SPUtil.getInstance().getString("clean_finished")
                    load?.let {
                        val parseObject = GsonUtils.parseObject<TypeBean>(
                            it, TypeBean::class.java
                        )

                        val selfInsertScreen: StatusBean? = parseObject?.self_insert_screen
                        if (selfInsertScreen?.status == true) {
                            val intent = Intent(
                                this@CompleteActivity,
                                CompleteAdActivity::class.java
                            ).apply {
                                putExtra("ad_status", GsonUtils.GsonString(selfInsertScreen))
                            }
                            startActivity(intent)
                        }
                    }
                }
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
    }

    private fun showFileSizeAnimation() {
        textAnim = ValueAnimator.ofFloat(1f, 0f).apply {
            // Captures the starting total, because the listener overwrites the property on every
            // frame. Scaling the changing property instead would shrink it far too fast. With 200
            // MB, a fraction of 0.5 shows 100 MB.
            val garbageSize = garbageSize
            duration = 5000
            addUpdateListener {
                val fl = (it.animatedValue as Float)
                // The fraction runs from 1 to 0, so the shown size counts down to 0.
                this@CompleteActivity.garbageSize = (fl * garbageSize).toLong()
            }
            start()
        }
    }

    private fun showPhotoAnimation(photo: Int) {
        // The unit label is fixed for a photo count, and the number counts down as an Int from the
        // count to 0.
        garbageUnit?.text = "张"
        textAnim = ValueAnimator.ofInt(photo, 0).apply {
            duration = 5000
            addUpdateListener {
                text_a?.text = (it.animatedValue as Int).toString()
            }
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the wave and countdown so they stop updating this activity's views once it is
        // destroyed. The end listener goes first, since cancelling also ends the countdown and
        // would open the interstitial for a screen that is gone.
        waveHelper?.cancel()
        textAnim?.removeAllListeners()
        textAnim?.cancel()
    }
}
