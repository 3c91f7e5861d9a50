/*
 * Helpers for file sizes, opening files, app labels and icons, month offsets and default apps. All
 * size text goes through splitSize. It divides by 1024 until the value is below 1024 or the TB
 * unit is reached, then formats with Locale.ROOT so the decimal mark is a dot.
 */
package com.elmemex.cleaning.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.elmemex.base.BaseConstant
import java.io.File
import java.util.Calendar
import java.util.Locale

private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

/** The size as a number with [n] decimals and its unit, e.g. 1536 -> ("1.50", "KB"). */
private fun splitSize(size: Long, n: Int): Pair<String, String> {
    var value = size.toDouble()
    var unit = 0
    // TB is the cap, so 2048 TB gives 2048.00 TB; 0 and negative sizes stay in B, so -5 gives
    // -5.00 B.
    while (value >= 1024 && unit < UNITS.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.ROOT, "%.${n}f", value) to UNITS[unit]
}

/**
 * The number and unit are joined without a space, so 1536 gives 1.50KB.
 */
fun getSizeString(size: Long, n: Int = 2) = splitSize(size, n).let { it.first + it.second }

/**
 * JvmName avoids a JVM clash with the top-level getSizeString, which compiles to the same static
 * (long, int) signature.
 */
@JvmName("sizeStringOf")
fun Long.getSizeString(n: Int) = getSizeString(this, n)

fun Context.formatFileSize(size: Long) = splitSize(size, 2)

/** Opens the file with the app the user picks. */
fun Context.toAppOpenFile(file: File) {
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type ?: "*/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(intent, null))
}

@JvmName("toAppOpenFileFrom")
fun Fragment.toAppOpenFile(file: File) = requireContext().toAppOpenFile(file)

fun toAppOpenFile(fragment: Fragment, file: File) = fragment.toAppOpenFile(file)

fun Context.getLabel(packageName: String): String? = try {
    packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString()
} catch (e: PackageManager.NameNotFoundException) {
    null
}

fun Context.getIcon(packageName: String): Drawable? = try {
    packageManager.getApplicationIcon(packageName)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

fun getInstallAppPackageName(): List<String> =
    BaseConstant.application.packageManager.getInstalledPackages(0).map { it.packageName }

/**
 * The offset is in calendar months, so one month before 31 March lands on the last day of
 * February.
 */
private fun monthsAgo(months: Int) = Calendar.getInstance().apply { add(Calendar.MONTH, -months) }.timeInMillis

fun getAMonthAgo() = monthsAgo(1)

fun getThreeMonthAgo() = monthsAgo(3)

/** Clears the default-app choices that this app holds. */
fun cleanOpenFile(fragment: Fragment) {
    val context = fragment.requireContext()
    context.packageManager.clearPackagePreferredActivities(context.packageName)
}
