/*
 * Shows a screen of shortcuts to file-category screens, with an ad and a banner loaded into two
 * containers. initView builds and shows the ad. initListener wires each tile to log an analytics
 * event, then run its launch through requestPermission, which opens the matching activity only
 * when the all-files storage permission is granted. Both hooks call requireView(), so they must
 * run after the layout from getLayoutId has been inflated, or they throw.
 */
package com.elmemex.cleaning.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.ui.activity.ApkActivity
import com.elmemex.cleaning.ui.activity.AllFileActivity
import com.elmemex.cleaning.ui.activity.AppActivity2
import com.elmemex.cleaning.ui.activity.BigFileActivity
import com.elmemex.cleaning.ui.activity.DocActivity
import com.elmemex.cleaning.ui.activity.LatelyFileActivity
import com.elmemex.cleaning.ui.activity.MusicActivity
import com.elmemex.cleaning.ui.activity.PhotoManagerActivity
import com.elmemex.cleaning.ui.activity.QQAndWeFileActivity
import com.elmemex.cleaning.ui.activity.VideoManagerActivity
import com.hjq.permissions.XXPermissions
import com.umeng.analytics.MobclickAgent

class CommonlyFragment : BaseFragment2() {
    override fun getLayoutId() = R.layout.frag_commonly_clean

    override fun initView() {
        // activity?.let skips the ad when the fragment has no host activity, so a detached
        // fragment shows no ad instead of crashing.
        activity?.let {
            AdController.Builder(it, "commonly_used_page")
                    .setContainer(requireView().findViewById<FrameLayout>(R.id.CframeLayout))
                    .setBannerContainer(requireView().findViewById<FrameLayout>(R.id.cBannerAd))
                    .create()
                    .show()
        }
    }

    override fun initListener() {
        // Each tile follows the same order: the event is logged when tapped, before the permission
        // result, so taps that are later denied are still counted.
        requireView().findViewById<LinearLayout>(R.id.video).setOnClickListener {
            MobclickAgent.onEvent(context, "20003_shipguanli_click")
            requestPermission {
                startActivity(Intent(context, VideoManagerActivity::class.java))
            }


        }
        requireView().findViewById<LinearLayout>(R.id.doc).setOnClickListener {
            MobclickAgent.onEvent(context, "20004_wendang_click")
            requestPermission {
                startActivity(Intent(context, DocActivity::class.java))
            }


        }
        requireView().findViewById<LinearLayout>(R.id.pic).setOnClickListener {
            MobclickAgent.onEvent(context, "20006_xiangce_click")
            requestPermission {
                startActivity(Intent(context, PhotoManagerActivity::class.java))
            }


        }
        requireView().findViewById<LinearLayout>(R.id.music).setOnClickListener {
            MobclickAgent.onEvent(context, "20005_yingyue_click")
            requestPermission {
                startActivity(Intent(context, MusicActivity::class.java))
            }


        }
        requireView().findViewById<ConstraintLayout>(R.id.apk).setOnClickListener {
            MobclickAgent.onEvent(context, "20008_anzhuangbao_click")
            requestPermission {
                startActivity(Intent(context, ApkActivity::class.java))
            }


        }
        // On the "_oppo" channel this tile is hidden. Its listener is still attached below, but a
        // GONE view cannot receive taps.
        if (BaseConstant.channel == "_oppo") {
            requireView().findViewById<ConstraintLayout>(R.id.app).visibility = View.GONE
        }
        // Unlike the other tiles, this one logs no analytics event before asking for the
        // permission.
        requireView().findViewById<ConstraintLayout>(R.id.app).setOnClickListener {
            requestPermission {
                startActivity(Intent(context, AppActivity2::class.java))


            }
        }
        requireView().findViewById<LinearLayout>(R.id.qq).setOnClickListener {
            MobclickAgent.onEvent(context, "20002_qqguanli_click")
            requestPermission {
                // QQ and WeChat open the same activity. Only the string extra under "key" ("qq"
                // here, "we" below) tells the two launches apart.
                val intent = Intent(context, QQAndWeFileActivity::class.java)
                intent.putExtra("key", "qq")
                startActivity(intent)
            }


        }
        requireView().findViewById<LinearLayout>(R.id.weChat).setOnClickListener {
            MobclickAgent.onEvent(context, "20001_weixinguanli_click")
            requestPermission {
                val intent = Intent(context, QQAndWeFileActivity::class.java)
                intent.putExtra("key", "we")
                startActivity(intent)
            }


        }
        requireView().findViewById<ConstraintLayout>(R.id.phone).setOnClickListener {
            MobclickAgent.onEvent(context, "20007_shouji_click")
            requestPermission {
                startActivity(Intent(context, AllFileActivity::class.java))
            }


        }
        requireView().findViewById<ConstraintLayout>(R.id.bigFile).setOnClickListener {
            MobclickAgent.onEvent(context, "20009_dawenjian_click")
            requestPermission {
                startActivity(Intent(context, BigFileActivity::class.java))
            }


        }
        requireView().findViewById<ConstraintLayout>(R.id.lately).setOnClickListener {
            MobclickAgent.onEvent(context, "20010_zuijinqingli_click")
            requestPermission {
                startActivity(Intent(context, LatelyFileActivity::class.java))
            }


        }
    }

    /**
     * The action defaults to null, so a call without one does nothing on grant but still shows the
     * toast on refusal. Each tap asks the library again, so an already granted permission still
     * goes through the request callback before the action runs.
     */
    private fun requestPermission(action: (() -> Unit)? = null) {
        XXPermissions.with(requireContext())
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request { _, allGranted ->
                    if (allGranted) {
                        // Only the allGranted flag is checked, and the list of granted permissions
                        // is ignored. With a single permission requested, this means the action
                        // runs only once that permission is granted.
                        action?.invoke()
                    } else {
                        // Any refusal, whether partial or complete, ends here with a short
                        // message, and no activity is opened.
                        toast("您拒绝了权限")
                    }
                }
    }

}
