/*
 * Runs the home cleaning screen. Every button first asks for the storage-management permission,
 * then either opens a feature screen or advances a scan-and-clean cycle. The scanStatu setter is
 * the state machine: each assignment redraws the main area, and the cycle goes noScan, runScan,
 * completeScan, then cleanComplete, after which a new scan can start. startScanning runs on the IO
 * dispatcher and feeds the found file sizes into the totalGarbageSize setter, which formats the
 * number for display. The scan result is kept in the companion's adapterData, so it is tied to the
 * class rather than to one fragment instance.
 */
package com.elmemex.cleaning.ui.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast

import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope

import com.norritra.sign.AccountManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.baseclass.SectionData
import com.elmemex.base.util.toast
import com.elmemex.cleaning.R
import com.elmemex.cleaning.bean.GarbageBean
import com.elmemex.cleaning.bean.GarbageItemBean
import com.elmemex.cleaning.bean.TitleBean_Group
import com.elmemex.cleaning.file.DirNextFileCallback
import com.elmemex.cleaning.file.FileContainer
import com.elmemex.cleaning.file.FileManager
import com.elmemex.cleaning.file.GarbageSectionData
import com.elmemex.cleaning.file.adGarbagePaths
import com.elmemex.cleaning.file.applicationGarbagePath
import com.elmemex.cleaning.filevisit.FileR
import com.elmemex.cleaning.ui.activity.ApkActivity
import com.elmemex.cleaning.ui.activity.AppActivity2
import com.elmemex.cleaning.ui.activity.CleanActivity
import com.elmemex.cleaning.ui.activity.CompleteActivity
import com.elmemex.cleaning.ui.activity.OpeningMemberActivity
import com.elmemex.cleaning.ui.activity.PhotoCleanActivity
import com.elmemex.cleaning.ui.activity.ShortVideoDesActivity
import com.elmemex.cleaning.ui.activity.WeChatAndQQCleanActivity
import com.elmemex.cleaning.utils.getInstallAppPackageName
import com.elmemex.cleaning.utils.getLabel
import com.hjq.permissions.XXPermissions
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.frag_clean_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CleanFragment : BaseFragment2() {
    /**
     * Pulses the clean button between 100% and 110% scale, reversing forever. It starts when a
     * scan finishes, and stops on clean or when the view is destroyed. The safe calls cover frames
     * that arrive after the view is gone.
     */
    private val cleanButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            val v = it.animatedValue
            if (v is Float) {
                clean?.scaleX = v
                clean?.scaleY = v
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_clean_clean

    /**
     * Shows the app's own label, then loads the "home_page" ad into frameLayout and bannerAd, but
     * only while the fragment is attached to an activity.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.appLabel).text =
            requireContext().applicationInfo?.loadLabel(requireContext().packageManager)
        activity?.let {
            AdController
                .Builder(it, "home_page")
                .setContainer(frameLayout)
                .setBannerContainer(bannerAd)
                .create()
                .show()
        }
    }

    override fun initListener() {
        // The switcher only starts a scan from noScan or cleanComplete, so tapping it can never
        // trigger the clean step. The clean button passes every state to doScan.
        viewSwitcher.setOnClickListener {
            requestPermission {
                if (scanStatu in listOf(ScanStatu.noScan, ScanStatu.cleanComplete)) {
                    doScan()
                }
            }
        }

        clean.setOnClickListener {
            requestPermission {
                doScan()
            }
        }

        // Passes the current total size to the details screen and waits for its result;
        // onActivityResult moves to cleanComplete when that screen returns isClean.
        description.setOnClickListener {
            requestPermission {
                MobclickAgent.onEvent(context, "10008_chakanxiangqing_click")
                val intent = Intent(context, CleanActivity::class.java)
                intent.putExtra("garbswfswsf", totalGarbageSize)
                startActivityForResult(intent, toDesActivityRequestCode)
            }
        }

        weChat.setOnClickListener {
            requestPermission {
                MobclickAgent.onEvent(context, "10002_weixin_click")
                startActivity(Intent(context, WeChatAndQQCleanActivity::class.java).apply {
                    putExtra("key", "we_chat")
                })
            }
        }
        qq.setOnClickListener {
            requestPermission {
                MobclickAgent.onEvent(context, "10003_qq_click")
                startActivity(Intent(context, WeChatAndQQCleanActivity::class.java).apply {
                    putExtra("key", "qq")
                })
            }
        }
        shortVideo.setOnClickListener {
            requestPermission {
                MobclickAgent.onEvent(context, "10004_duanshiping_click")
                startActivity(Intent(context, ShortVideoDesActivity::class.java))
            }
        }

        // Hides the software entry for the "_oppo" channel; the listener still picks ApkActivity
        // for that channel and AppActivity2 otherwise.
        if (BaseConstant.channel == "_oppo") {
            software.visibility = View.GONE
        }

        software.setOnClickListener {
            requestPermission {
                if (BaseConstant.channel == "_oppo")
                    startActivity(Intent(context, ApkActivity::class.java))
                else
                    startActivity(Intent(context, AppActivity2::class.java))
            }
        }
        picture.setOnClickListener {
            requestPermission {
                MobclickAgent.onEvent(context, "10006_tupian_click")
                startActivity(Intent(context, PhotoCleanActivity::class.java))
            }
        }
        loseWeight.setOnClickListener {
            requestPermission {
                startActivity(Intent(context, ApkActivity::class.java))
            }
        }
    }

    /**
     * One entry point whose effect depends on the state. The first tap scans, a tap during the
     * scan only shows a toast, and a tap after the scan deletes the found files. For example,
     * noScan becomes runScan, then completeScan once startScanning returns, then cleanComplete
     * after deletion.
     */
    internal fun doScan() {
        when (scanStatu) {
            ScanStatu.noScan, ScanStatu.cleanComplete -> {
                MobclickAgent.onEvent(context, "10001_qingli_click")
                scanStatu = ScanStatu.runScan
                lifecycleScope.launch {
                    try {
                        // lifecycleScope resumes on the main thread, so adapterData and scanStatu
                        // are set on the main thread once the IO work returns.
                        val result = withContext(Dispatchers.IO) {
                            startScanning()
                        }
                        adapterData = result
                        scanStatu = ScanStatu.completeScan
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        // A view gone mid-scan ends it; the next tap scans again.
                        scanStatu = ScanStatu.noScan
                    }
                }
            }
            ScanStatu.runScan -> {
                Toast.makeText(context, R.string.runScan, Toast.LENGTH_SHORT).show()
            }
            ScanStatu.completeScan -> {
                //不是vip时跳转到开通会员
                if (!AccountManager.isVip()) {
                    startActivity(Intent(requireContext(), OpeningMemberActivity::class.java))
                    // Returning here leaves the state at completeScan, so the next tap after
                    // becoming a member goes straight to cleaning.
                    return
                }
                cleanButtonAnimator.cancel()

                MobclickAgent.onEvent(context, "10007_qinglilaji_click")
                startActivity(CompleteActivity.getIntent(context, totalGarbageSize))
                // Deletes in the background after CompleteActivity is already opened. A section
                // counts when its group is checked, or when it has no group data at all. Every
                // file of every item of every bean in such a section gets delete(), and the result
                // of each call is ignored.
                GlobalScope.launch {
                    adapterData
                        ?.also { synchronized(it) { it.toList() } }
                        ?.asSequence()
                        ?.filter {
                            it.groupData?.isCheck ?: true
                        }?.map {
                            it.itemData
                        }?.forEach {
                            for (bean in it) {
                                for (b in bean.items) {
                                    b.files.forEach {
                                        it.delete()
                                    }
                                }
                            }
                        }
                    // Posted to the UI thread because the scanStatu setter touches views. If the
                    // activity is gone by then, the state stays at completeScan.
                    activity?.runOnUiThread {
                        scanStatu = ScanStatu.cleanComplete
                    }
                }
            }
        }
    }

    /**
     * Every click path goes through here. The action runs only when all requested permissions are
     * granted; a denial shows a toast and does nothing else. With the default null action, only
     * the permission is requested.
     */
    private fun requestPermission(action: (() -> Unit)? = null) {
        XXPermissions
            .with(requireContext())
            .permission(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .request { permissions, allGranted ->
                if (allGranted) {
                    action?.invoke()
                } else {
                    toast("您拒绝了权限")
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the details screen returns isClean (2000), the fragment does the same reset as its
        // own clean, which hides the size and drops adapterData.
        if (requestCode == toDesActivityRequestCode && resultCode == isClean) {
            scanStatu = ScanStatu.cleanComplete
        }
    }

    /**
     * Holds the set built by the latest startAnim so endAnim ends the one that is running; each
     * start replaces it.
     */
    private var animtorSet = AnimatorSet()



    /**
     * Plays three animators together. The wave shifts from 0 to 1 every second, forever. The water
     * level rises once from 0 to 0.95 over 8 seconds and slows near the top. The amplitude swings
     * between 0.0003 and 0.08 every second. Because two of them repeat forever, the set never
     * finishes by itself and needs endAnim.
     */
    private fun startAnim() {
        val animatorList = ArrayList<Animator>()
        waveView.setShowWave(true)
        //水波移动动画
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 1000
        animator.interpolator = LinearInterpolator() //线性插值器
        animator.addUpdateListener {
            val v = it.animatedValue
            if (v is Float) {
                waveView?.setWaveShiftRatio(v)
            }
        }
        animatorList.add(animator)
        //波纹线上升动画
        val animator1 = ValueAnimator.ofFloat(0f, 0.95f)
        animator1.duration = 8000
        animator1.interpolator = DecelerateInterpolator()  //减速插值器
        animator1.addUpdateListener {
            val v = it.animatedValue
            if (v is Float) {
                waveView?.setWaterLevelRatio(v)
            }
        }
        animatorList.add(animator1)
        //波纹变化动画
        val animator3 = ValueAnimator.ofFloat(0.0003f, 0.08f)
        animator3.repeatCount = ValueAnimator.INFINITE
        animator3.repeatMode = ValueAnimator.REVERSE
        animator3.duration = 1000
        animator3.interpolator = LinearInterpolator() //线性插值器
        animator3.addUpdateListener {
            val v = it.animatedValue
            if (v is Float) {
                waveView?.setAmplitudeRatio(v)
            }
        }
        animatorList.add(animator3)
        animtorSet = AnimatorSet()
        animtorSet.playTogether(animatorList)
        animtorSet.start()
    }

    private fun endAnim() {
        waveView.setShowWave(false)
        // end() rather than cancel() puts each animator at its end value, so a scan that finishes
        // early still shows the level at its final 0.95.
        animtorSet.end()
    }


    /**
     * Stores the value first, so the scan's running sum stays correct even while detached; only
     * the display is skipped. A formatted size such as "12 MB" splits into "12" for sizeNumber and
     * "MB" for sizeUnit. A string without a space yields fewer than two parts, and nothing is
     * shown. The text is posted to the UI thread because the scan callbacks assign this from the
     * IO thread.
     */
    private var totalGarbageSize: Long = 0
        set(value) {
            field = value
            if (!isAdded) return

            val readSize = Formatter.formatFileSize(context, totalGarbageSize)?.split(" ")
            if (readSize != null && readSize.size >= 2)
                activity?.runOnUiThread {
                    view?.findViewById<TextView>(R.id.sizeNumber)?.text = readSize[0]
                    view?.findViewById<TextView>(R.id.sizeUnit)?.text = readSize[1]
                }

        }

    /**
     * Assignments made while the fragment is not added are dropped entirely, so the field keeps
     * its old state. runScan and completeScan each flip the switcher to its other child with
     * showNext. noScan changes no views.
     */
    private var scanStatu: ScanStatu = ScanStatu.noScan
        set(value) {
            //如果点击的时候界面没有显示，什么都不做
            if (!isAdded) return

            field = value
            when (scanStatu) {
                ScanStatu.noScan -> {

                }
                ScanStatu.runScan -> {
                    // A missing switcher skips the rest of this branch, but the field already
                    // holds runScan.
                    viewSwitcher?.showNext() ?: return
                    startAnim()
                    clean?.setText(R.string.scanning)
                    sizeNumber?.visibility = View.VISIBLE
                    sizeUnit?.visibility = View.VISIBLE
                    tips?.visibility = View.INVISIBLE
                }
                ScanStatu.completeScan -> {
                    viewSwitcher?.showNext() ?: return
                    pic?.setImageResource(R.mipmap.ic_clean_home_com_clean)
                    endAnim()
                    description.visibility = View.VISIBLE
                    clean.setText(R.string.CleanUpGarbage)
                    tips.visibility = View.VISIBLE
                    // shr 20 divides by 1,048,576, so the big-garbage tip shows from 5 MiB. For
                    // example, 5,242,880 bytes gives 5 and the big tip, while 5,000,000 bytes
                    // gives 4 and the normal one.
                    if (totalGarbageSize shr 20 >= 5) {
                        tips.setText(R.string.exiseBigGarbage)
                    } else {
                        tips.setText(R.string.exiseGarbage)
                    }

                }
                ScanStatu.cleanComplete -> {
                    sizeNumber?.visibility = View.INVISIBLE
                    sizeUnit?.visibility = View.INVISIBLE
                    // When pic is missing, the branch stops here. The size is then hidden but not
                    // reset, and adapterData is kept.
                    pic?.setImageResource(R.mipmap.ic_clean_home_clean) ?: return
                    description.visibility = View.INVISIBLE
                    clean.setText(R.string.startClean)
                    tips.setText(R.string.cleanComplete)
                    // Going through the setter shows a formatted zero again, ready for the next
                    // scan.
                    totalGarbageSize = 0
                    // Clears the shared result while holding the old list's monitor, the same one
                    // the clean step takes on that list.
                    adapterData?.let {
                        synchronized(it) {
                            adapterData = null
                        }
                    }

                }
            }
        }

    /**
     * Builds five sections in a fixed order: cache, uninstall residue, ad files, installed APKs
     * and uninstalled APKs. Progress is split into bands: cache fills 0 to 0.6, residue 0.6 to
     * 0.8, ads 0.8 to 0.9, and APKs 0.9 to 1. Each phase returns an empty list as soon as the
     * fragment is detached. Each file found adds its length to totalGarbageSize.
     */
    internal suspend fun startScanning(): List<SectionData<TitleBean_Group, GarbageBean>> {
        // Resets the sum so sizes from an earlier scan are not added again.
        totalGarbageSize = 0
        //垃圾缓存
        val normalCacheGarbage = GarbageSectionData<TitleBean_Group, GarbageBean>()
        normalCacheGarbage.groupData = TitleBean_Group().apply {
            isCheck = true
            icon = R.mipmap.ic_clean_cache
            title = getString(R.string.cacheGarbage)
        }
        val totalList = ArrayList<SectionData<TitleBean_Group, GarbageBean>>()
        totalList.add(normalCacheGarbage)
        //垃圾残留
        val uninstallResidue = GarbageSectionData<TitleBean_Group, GarbageBean>()
        uninstallResidue.groupData = TitleBean_Group().apply {
            isCheck = true
            icon = R.mipmap.ic_clean_garbage
            title = getString(R.string.unloadingResidue)
        }
        totalList.add(uninstallResidue)
        //垃圾广告
        val advertisementGarbage = GarbageSectionData<TitleBean_Group, GarbageBean>()
        advertisementGarbage.groupData = TitleBean_Group().apply {
            isCheck = true
            icon = R.mipmap.ic_clean_ad
            title = getString(R.string.adGarbage)
        }
        totalList.add(advertisementGarbage)

        //安装包
        val installApk = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            groupData = TitleBean_Group().apply {
                title = getString(R.string.installedApk)
                icon = R.mipmap.ic_commonly_tab_y
            }
        }
        totalList.add(installApk)
        //未安装安装包
        val uninstallApk = GarbageSectionData<TitleBean_Group, GarbageBean>().apply {
            groupData = TitleBean_Group().apply {
                title = getString(R.string.unInstalledApk)
                icon = R.drawable.ic_icon_azb
            }
        }
        totalList.add(uninstallApk)
        progress.setProgress(0f)
        val installPropgamName = getInstallAppPackageName()
        //1常用缓存
        applicationGarbagePath.toList().groupBy {
            it.packageName
        }.let {
            for ((num, name) in installPropgamName.withIndex()) {
                if (!isAdded) return emptyList()
                progress.setProgress(num.toFloat() / installPropgamName.size * 0.6f)
                val garbageBean = GarbageBean(name, context?.getLabel(name))
                // Installed packages with no known garbage path are skipped after the progress
                // update.
                val list = it[name] ?: continue
                for (i in list) {
                    val garbageItem = GarbageItemBean(i.path, i.des)
                    // Uses an identity mapping and an accept-all filter; the callback adds each
                    // reported file's size to the total and records the file on this item.
                    FileManager.scanDirFile(
                        FileR(i.path),
                        { it },
                        { true },
                        object : DirNextFileCallback<FileR> {
                            override fun onNextFile(file: FileR) {
                                totalGarbageSize += file.length()
                                garbageItem.addFile(file)
                            }
                        }
                    )
                    // Empty items and beans are dropped, so only entries that hold files reach the
                    // section.
                    if (garbageItem.files.isNotEmpty()) garbageBean.addItem(garbageItem)
                }
                if (garbageBean.items.isNotEmpty()) normalCacheGarbage.addItem(garbageBean)
            }
        }


        // 卸载残留
        progress.setProgress(0.6f)
        //卸载后缓存转后是卸载残留
        val uninstallPkg = applicationGarbagePath.toMutableList()

        Log.i("卸载残留", "处理前数据" + applicationGarbagePath.size + '条')

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uninstallPkg.removeIf {
                installPropgamName.contains(it.packageName)
            }
        } else {
            for (i in installPropgamName) {
                uninstallPkg.removeAll(uninstallPkg.filter {
                    it.packageName == i
                })
            }
        }

        Log.i("卸载残留", "共有" + uninstallPkg.size + '条')
        for ((num, pkg) in uninstallPkg.withIndex()) {
            if (!isAdded) return emptyList()
            progress.setProgress(num.toFloat() / uninstallPkg.size * 0.2f + 0.6f)
            // Reuses the bean for the same package when it already exists, so several paths of one
            // removed app group under one entry. For example, the first path of package X creates
            // a bean and adds it; the second path finds that bean, adds its item, and is not added
            // again because contains is true.
            val uninstallTemp =
                uninstallResidue.itemData.find { it.packageName == pkg.packageName }
                    ?: GarbageBean(pkg.packageName, pkg.appName)
            val item = GarbageItemBean(pkg.path, pkg.des)
            FileManager.scanDirFile(
                FileR(pkg.path),
                { it },
                {
                    true
                },
                object : DirNextFileCallback<FileR> {
                    override fun onNextFile(file: FileR) {
                        totalGarbageSize += file.length()
                        item.addFile(file)
                    }
                }
            )
            if (item.files.isNotEmpty()) uninstallTemp.addItem(item)
            if (uninstallTemp.items.isNotEmpty() && !uninstallResidue.itemData.contains(
                    uninstallTemp
                )
            )
                uninstallResidue.addItem(uninstallTemp)

        }


        progress.setProgress(0.8f)
        // 垃圾广告
        val adAppNames = adGarbagePaths.toList().map { it.appName }.toSet()
        adAppNames.let {

            for ((num, name) in it.withIndex()) {
                if (!isAdded) return emptyList()
                progress.setProgress(num.toFloat() / adAppNames.size * 0.1f + 0.8f)
                val adList = adGarbagePaths.toList().filter { it.appName == name }
                if (adList.isEmpty()) continue
                val adTemp = GarbageBean(adList[0].packageName, adList[0].appName)
                for (i in adList) {
                    val item = GarbageItemBean(i.path, i.des)
                    FileManager.scanDirFile(
                        FileR(i.path),
                        { it },
                        { true },
                        object : DirNextFileCallback<FileR> {
                            override fun onNextFile(file: FileR) {
                                totalGarbageSize += file.length()
                                item.addFile(file)
                            }
                        }
                    )
                    if (item.files.isNotEmpty()) adTemp.addItem(item)
                }
                if (adTemp.items.isNotEmpty()) {
                    advertisementGarbage.addItem(adTemp)
                }
            }
        }


        progress.setProgress(0.9f)
        //apk文件
        FileContainer.apkFileList.forEachIndexed { num, it ->
            progress?.setProgress(num.toFloat() / FileContainer.apkFileList.size * 0.1f + 0.9f)
            if (it.isInstall) {
                val garbageBean = GarbageBean(
                    it.packageName,
                    it.label,
                    it.absolutePath.hashCode()
                )
                FileR(it.absolutePath).let { f ->
                    val garbageItem = GarbageItemBean(it.absolutePath, "")
                    garbageItem.addFile(f)
                    garbageBean.addItem(garbageItem)
                }
                installApk.addItem(garbageBean)
            } else {
                val garbageBean = GarbageBean(
                    it.packageName,
                    it.label,
                    it.absolutePath.hashCode()
                )
                garbageBean.bitmapIcon = it.icon?.get()?.toBitmap()
                FileR(it.absolutePath).let { f ->
                    val garbageItem = GarbageItemBean(it.absolutePath, "")
                    garbageItem.addFile(f)
                    garbageBean.addItem(garbageItem)
                }
                uninstallApk.addItem(garbageBean)
            }

            // Adds the recorded fileSize for every APK, installed or not; the file itself is not
            // scanned.
            totalGarbageSize += it.fileSize

        }
        progress.setProgress(1f)
        // The pulse must start on the UI thread because this method runs on the IO dispatcher.
        activity?.runOnUiThread {
            cleanButtonAnimator.start()
        }
        return totalList
    }


    /**
     * cleanComplete behaves like noScan when starting a new scan, but the screen shows the cleaned
     * result instead of the initial look.
     */
    enum class ScanStatu {
        noScan, runScan, completeScan, cleanComplete
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pulse because its listener writes to a button that belongs to the destroyed
        // view.
        cleanButtonAnimator.cancel()
    }

    /**
     * adapterData lives in the companion, so the last scan result outlives this fragment instance
     * until cleanComplete clears it. isClean is the result code the details screen must return to
     * count as cleaned.
     */
    companion object {

        const val isClean = 2000
        var adapterData: List<SectionData<TitleBean_Group, GarbageBean>>? = null
        private const val FIRST_PERMISSION = "first_permission_sfd"
        private const val toDesActivityRequestCode = 101
        private var isFirst = true
    }
}
