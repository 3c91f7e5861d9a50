/*
 * Loads the installed apps that lack the system flag, except this app, into a subclass-supplied
 * AppAdapter_ on the IO dispatcher. A receiver for package added and removed broadcasts keeps the
 * list current; it is registered in initView and unregistered in onDestroyView. Subclasses supply
 * the adapter and row binding and may override onPackageAdd. chooseApp holds the picked apps, and
 * updateCleanText puts their count on the clean button.
 */
package com.elmemex.cleaning.ui.fragment

import android.app.usage.StorageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseFragment2
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter_
import com.elmemex.cleaning.bean.AppBean
import kotlinx.android.synthetic.main.act_list_clean.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.SoftReference

/** The installed user apps; the list follows apps installed or removed while it shows. */
abstract class AbstractAppFragment : BaseFragment2() {
    val chooseApp = HashSet<AppBean>()
    private lateinit var appAdapter: AppAdapter_

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The package name is the data URI's scheme-specific part, so package:com.example.app
            // gives com.example.app; a broadcast without data is ignored.
            val packageName = intent.data?.schemeSpecificPart ?: return
            // Any action other than ADDED counts as a removal, since the filter admits only ADDED
            // and REMOVED.
            if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                lifecycleScope.launch {
                    // Label, icon and sizes load on IO; a package that is gone by then gives null
                    // and is skipped.
                    withContext(Dispatchers.IO) { appBean(context, packageName) }?.let { onPackageAdd(it) }
                }
            } else {
                appAdapter.remove(packageName)
                // The button text is refreshed only when a chosen app was removed.
                if (chooseApp.removeAll { it.packageName == packageName }) updateCleanText()
            }
        }
    }

    abstract fun getAdapter(): AppAdapter_

    abstract fun onBindView(vh: RecyclerViewHolder, appBean: AppBean)

    open fun onPackageAdd(appBean: AppBean) {
        appAdapter.add(appBean)
    }

    override fun getLayoutId() = R.layout.act_list_clean

    override fun initView() {
        // Rows are bound through the subclass's onBindView.
        appAdapter = getAdapter().also { it.binder = ::onBindView }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = appAdapter
        // The IO block uses this captured application context rather than requireContext, which
        // throws if the fragment detaches during the scan.
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            appAdapter.setList(withContext(Dispatchers.IO) {
                // The infix and binds tighter than ==, so the filter keeps apps whose FLAG_SYSTEM
                // bit is clear and drops this app's own package.
                context.packageManager.getInstalledApplications(0)
                    .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
                    .mapNotNull { appBean(context, it.packageName) }
            })
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        }
        // From API 33, a runtime receiver must declare an export flag; RECEIVER_EXPORTED lets the
        // system's package broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        else requireContext().registerReceiver(receiver, filter)
    }

    /** Asks the system to uninstall each chosen app. */
    override fun initListener() {
        clean.setOnClickListener {
            chooseApp.forEach { startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${it.packageName}"))) }
        }
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(receiver)
        super.onDestroyView()
    }

    fun updateCleanText() {
        clean.isVisible = chooseApp.isNotEmpty()
        clean.text = "卸载(${chooseApp.size})"
    }

    fun toAppSetting(packageName: String) {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
    }

    /** The app's label, icon and APK size, with its storage use where the system gives it. */
    private fun appBean(context: Context, packageName: String): AppBean? {
        val pm = context.packageManager
        val info = try {
            pm.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        return AppBean(
            packageName, info.loadLabel(pm).toString(), SoftReference(info.loadIcon(pm)),
            File(info.sourceDir ?: "").length()
        ).apply {
            // Any exception here is swallowed, so the AppBean is still returned with its label,
            // icon and APK size.
            try {
                val stats = context.getSystemService(StorageStatsManager::class.java)
                    .queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle())
                appBytes = stats.appBytes
                dataBytes = stats.dataBytes
                cacheBytes = stats.cacheBytes
            } catch (e: Exception) {
                // No stats without usage access: the sizes stay 0.
            }
        }
    }
}
