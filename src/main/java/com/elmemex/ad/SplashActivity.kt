/*
 * Runs the app's start screen. It draws the splash images and shows an agreement dialog. Once that
 * dialog calls back, it loads startup data, initializes the SDKs, and then either loads splash
 * data or shows an AdController ad in the frame layout. Meanwhile askADConfig fetches the ad
 * configuration through Retrofit and RxJava and stores each section as JSON in SPUtil. Leaving
 * always goes through checkIn, which picks the next screen, clears BaseApplication.isFromStart and
 * finishes; a 10-second main-thread timer calls it as a fallback, and onDestroy releases the Rx
 * subscription and the ad controller.
 */
package com.elmemex.ad

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TTAdManagerHolder
import com.elmemex.base.ActivityList
import com.elmemex.base.AgreementDialog
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.ThirdSdk
import com.elmemex.base.api.AdService
import com.elmemex.base.bean.ad.AdsConfig
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.base.util.iLog
import com.elmemex.base.util.SPUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Cleared in onPause and set at the end of onResume; next only calls checkIn while it is set.
     */
    private var canJump = false

    /**
     * Holds the ad-config request so onDestroy can dispose it, which stops a late response from
     * being handled after the screen is gone.
     */
    var compositeDisposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Glide.with(this).load(R.drawable.splash_icon).into(findViewById<ImageView>(R.id.icon))
        Glide.with(this).load(R.drawable.splash_text).into(findViewById<ImageView>(R.id.splashText))
        Glide.with(this).load(R.drawable.splash_bottom_ic).into(findViewById<ImageView>(R.id.splashBottomIc))
        compositeDisposable = CompositeDisposable()
        // Set to true here and cleared again in checkIn, so it is true only while the start flow
        // is still open.
        BaseApplication.isFromStart = true
        BaseApplication.channel = BaseConstant.channel
        // Everything in this lambda runs only after the dialog calls back; the Boolean it passes
        // picks between loadSplashData and the start_page AdController.
        AgreementDialog.showDialog(this) {
            // 共有逻辑处理
            // 1、同步启动数据
            lifecycleScope.launch {
                // The coroutine is tied to this activity's lifecycle, so it is cancelled if the
                // activity is destroyed first.
                loadStartupData(this@SplashActivity)
            }
            // 2、初始化第三方SDK
            ThirdSdk.init(application)
            // 3、TT广告初始化
            TTAdManagerHolder.init(this@SplashActivity)
            // 4、GDT广告初始化
            GDT_AD.init(applicationContext)

            if (it) {
                lifecycleScope.launch {
                    loadSplashData(this@SplashActivity)
                }
            } else {
                // 注意是展示的 start_page
                builder = AdController.Builder(this, "start_page")
                        .setContainer(findViewById<FrameLayout>(R.id.frameLayout))
                        .create()
                builder?.show()
            }

            // Fallback exit: after 10 * 1000 = 10 000 ms, checkIn runs unless the activity is
            // already destroyed. The isDestroyed check keeps an earlier checkIn from being
            // followed by a second start of the next screen.
            BaseConstant.mainHandler.postDelayed({
                if (!isDestroyed) {
                    iLog("应用无反应，超时进入")
                    checkIn()
                }
            }, 10*1000L)
        }
        // Called outside the dialog callback, so the config request starts at once and does not
        // wait for the user's answer.
        askADConfig()
    }

    private fun askADConfig() {
        val service = HttpUtils.setServiceForADConfig(AdService::class.java)
        // Queries by package name, channel and the installed versionName; the network work runs on
        // the io scheduler and results come back on the main thread, where SPUtil is written.
        service.getADConfig(packageName, BaseConstant.channel, packageManager.getPackageInfo(packageName, 0).versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AdsConfig> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable?.addAll(d)
                    }

                    override fun onNext(adsConfig: AdsConfig) {
                        val gson = Gson()
                        val data = adsConfig.data
                        // Each section is stored as its Gson JSON string under its own key; a null
                        // data or null field is written as the text "null", which readers of these
                        // keys must handle.
                        SPUtil.getInstance().putString("start_page", gson.toJson(data?.start_page))
                        SPUtil.getInstance().putString("see_detail", gson.toJson(data?.see_detail))
                        SPUtil.getInstance().putString("clean_finished", gson.toJson(data?.clean_finished))
                        SPUtil.getInstance().putString("home_page", gson.toJson(data?.home_page))
                        SPUtil.getInstance().putString("commonly_used_page", gson.toJson(data?.commonly_used_page))
                        SPUtil.getInstance().putString("my_page", gson.toJson(data?.my_page))
                        SPUtil.getInstance().putString("commonly_used_page_second_level", gson.toJson(data?.commonly_used_page_second_level))
                        SPUtil.getInstance().putString("video_management", gson.toJson(data?.video_management))
                        SPUtil.getInstance().putString("exit_page", gson.toJson(data?.exit_page))
                        SPUtil.getInstance().putString("setting_page", gson.toJson(data?.setting_page))
                        SPUtil.getInstance().putString("software_management_page", gson.toJson(data?.software_management_page))
                        SPUtil.getInstance().putString("game_page", gson.toJson(data?.game_page))
                        // The key strings are copied only when data and advertisement are both
                        // non-null; otherwise the values already in SPUtil stay as they were.
                        adsConfig.data?.advertisement?.apply {
                            SPUtil.getInstance().putString("kTouTiaoAppKey", kTouTiaoAppKey)
                                    .putString("kTouTiaoKaiPing", kTouTiaoKaiPing)
                                    .putString("kTouTiaoBannerKey", kTouTiaoBannerKey)
                                    .putString("kTouTiaoChaPingKey", kTouTiaoChaPingKey)
                                    .putString("kTouTiaoSeniorKey", kTouTiaoSeniorKey)
                                    .putString("kTouTiaoJiLiKey", kTouTiaoJiLiKey)
                                    .putString("kGDTMobSDKAppKey", kGDTMobSDKAppKey)
                                    .putString("kGDTMobSDKChaPingKey", kGDTMobSDKChaPingKey)
                                    .putString("kGDTMobSDKKaiPingKey", kGDTMobSDKKaiPingKey)
                                    .putString("kGDTMobSDKBannerKey", kGDTMobSDKBannerKey)
                                    .putString("kGDTMobSDKNativeKey", kGDTMobSDKNativeKey)
                                    .putString("kGDTMobSDKJiLiKey", kGDTMobSDKJiLiKey)
                        }
                    }

                    // Failures are only reported to MobclickAgent; the request is not retried and
                    // existing SPUtil values are not touched.
                    override fun onError(e: Throwable) {
                        MobclickAgent.reportError(this@SplashActivity, e)
                    }

                    override fun onComplete() {
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        canJump = false
    }

    override fun onResume() {
        super.onResume()
        if (canJump) {
            next()
        }
        canJump = true
    }

    fun checkIn() {
        // Users for whom AccountManager.isVip() is true, and builds whose channel is "_360", go to
        // HomeActivity; everyone else goes to OpeningMemberActivity.
        if (AccountManager.isVip() || BaseConstant.channel == "_360") {
            startActivity(Intent(this, ActivityList.HomeActivity.getCls()))
        } else {
            startActivity(Intent(this, ActivityList.OpeningMemberActivity.getCls()))
        }
        BaseApplication.isFromStart = false
        // Finishing removes the splash from the back stack, so the later fallback timer normally
        // finds isDestroyed true and does nothing.
        finish()
    }

    private fun next() {
        if (canJump) {
            checkIn()
        } else {
            canJump = true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key, so pressing back does not close the splash.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Assigned only on the start_page branch of the dialog callback and null otherwise, which is
     * why onDestroy uses ?. on it.
     */
    private var builder: AdController? = null
    override fun onDestroy() {
        super.onDestroy()
        builder?.destroy()
        compositeDisposable?.dispose()
    }
}
