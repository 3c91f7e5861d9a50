/*
 * Shows how full the phone's shared storage is and, if one is found, how full an external SD card
 * is. It also sends taps on each tile to a file-category screen, the storage browser or the
 * messenger-file screen. initView fills both usage bars from StatFs and stores the first SD mount
 * path in sdPath. initListener's SD tile reads sdPath later to choose between opening the browser
 * and showing a toast. The SD path comes from scanning the output of the mount command.
 */
package com.elmemex.cleaning.ui.activity

import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.Toast

import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.cleaning.R
import com.elmemex.cleaning.filevisit.FileR
import kotlinx.android.synthetic.main.act_commonly_clean.*

class CommonlyActivity : BaseActivity2() {
    override fun getLayoutId(): Int {
        return R.layout.act_commonly_clean
    }

    override fun initView() {
        setContentText(R.string.softwareManager)
        showNextTitleBar()

        val internalStat = StatFs(Environment.getExternalStorageDirectory().absolutePath)
        //总大小
        val allSize = internalStat.totalBytes
        //获取到手机可用空间
        val availableSize = internalStat.availableBytes
        // Share of space in use, from 0 to 1. Converting the divisor to Float stops the Long
        // division from truncating to 0. For example, 64 GB total with 16 GB free gives (64-16)/64
        // = 0.75, which is shown as 75 through the percentage string.
        val usedProgress = (allSize - availableSize) / allSize.toFloat()
        phoneProgress.setProgress(usedProgress)
        phoneProgressText.text = getString(R.string.percentage, usedProgress * 100)


        // The getter is read once into a local, because each access runs the mount command again.
        val extSDCardPath = extSDCardPath
        if (extSDCardPath.isNotEmpty()) {
            // Only the first match is kept, and the SD tile later passes it on.
            sdPath = extSDCardPath[0]
            val internalStat = StatFs(extSDCardPath[0])

            val allSize = internalStat.totalBytes
            val availableSize = internalStat.availableBytes
            val usedProgress = (allSize - availableSize) / allSize.toFloat()
            sdProgress.setProgress(usedProgress)
            sdProgressText.text = getString(R.string.percentage, usedProgress * 100)
        }

        AdController.Builder(this, "commonly_used_page")
            .setContainer(frameLayout)
            .setBannerContainer(bannerAd)
            .create().show()
    }

    override fun initListener() {
        video.setOnClickListener {
            startActivity(Intent(this, VideoManagerActivity::class.java))
        }

        doc.setOnClickListener {
            startActivity(Intent(this, DocActivity::class.java))
        }

        pic.setOnClickListener {
            startActivity(Intent(this, PhotoManagerActivity::class.java))
        }
        music.setOnClickListener {
            startActivity(Intent(this, MusicActivity::class.java))
        }
        apk.setOnClickListener {
            startActivity(Intent(this, ApkActivity::class.java))
        }
        // On the "_oppo" channel the tile is hidden, but its listener below is still attached.
        if (BaseConstant.channel == "_oppo")
            app.visibility = View.GONE
        app.setOnClickListener {
            startActivity(Intent(this, AppActivity2::class.java))
        }

        qq.setOnClickListener {
            val intent = Intent(this, QQAndWeFileActivity::class.java)
            intent.putExtra("key", "qq")
            startActivity(intent)
        }
        weChat.setOnClickListener {
            val intent = Intent(this, QQAndWeFileActivity::class.java)
            intent.putExtra("key", "we")
            startActivity(intent)
        }

        phoneStorage.setOnClickListener {
            startActivity(Intent(this, AllFileActivity::class.java))
        }

        sdStorage.setOnClickListener {
            // sdPath stays null when no SD mount line matched, so the tile shows a toast instead
            // of opening the browser.
            if (sdPath.isNullOrEmpty()) {
                Toast.makeText(this, R.string.notSdStorage, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The browser gets the SD root under "sd_path_key", while the phone-storage tile sends
            // no extra.
            Intent(this, AllFileActivity::class.java).apply {
                putExtra("sd_path_key", sdPath)
            }.run {
                startActivity(this)
            }
        }

        bigFile.setOnClickListener {
            startActivity(Intent(this, BigFileActivity::class.java))
        }
        latelyBg.setOnClickListener {
            startActivity(Intent(this, LatelyFileActivity::class.java))
        }
    }

    //SD卡的路径
    private var sdPath: String? = null

    // Recomputed on every read. It runs "mount" and keeps the second space-separated field of each
    // line that contains "extSdCard", if that path is a directory. For a line "dev /mnt/extSdCard
    // vfat", tokens[1] is /mnt/extSdCard. Any exception ends the scan, including a matching line
    // with only one token, and the paths collected so far are returned.
    private val extSDCardPath: List<String>
        get() {
            val lResult = mutableListOf<String>()
            try {
                val r = Runtime.getRuntime()
                val bufferedReader =
                    r.exec("mount").inputStream.bufferedReader()
                while (true) {
                    val l = bufferedReader.readLine() ?: break
                    if (l.contains("extSdCard")) {
                        val tokens = l.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val s = tokens[1]
                        if (FileR(s).isDirectory) {
                            lResult.add(s)
                        }
                    }
                }
                bufferedReader.close()
            } catch (e: Exception) {
            }
            return lResult
        }

}
