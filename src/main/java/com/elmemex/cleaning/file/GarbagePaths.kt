package com.elmemex.cleaning.file

import android.os.Environment
import java.io.File

/** A known folder of an app, relative to external storage. */
class GarbagePath(val packageName: String, val appName: String, private val folder: String, val des: String) {
    val path: String get() = File(Environment.getExternalStorageDirectory(), folder).path
}

/** Cache folders of well-known apps; the folders of an app that is not installed are residue. */
val applicationGarbagePath = arrayOf(
    GarbagePath("com.tencent.mm", "微信", "Android/data/com.tencent.mm/cache", "缓存文件"),
    GarbagePath("com.tencent.mm", "微信", "tencent/MicroMsg/xlog", "日志文件"),
    GarbagePath("com.tencent.mobileqq", "QQ", "Android/data/com.tencent.mobileqq/cache", "缓存文件"),
    GarbagePath("com.ss.android.ugc.aweme", "抖音", "Android/data/com.ss.android.ugc.aweme/cache", "缓存文件"),
    GarbagePath("com.taobao.taobao", "淘宝", "Android/data/com.taobao.taobao/cache", "缓存文件"),
    GarbagePath("com.sina.weibo", "微博", "sina/weibo/.weibo_pic_new", "图片缓存")
)

/** Download and cache folders of ad SDKs. */
val adGarbagePaths = arrayOf(
    GarbagePath("com.qq.e", "广点通", "GDTDOWNLOAD", "广告下载"),
    GarbagePath("com.bytedance.sdk.openadsdk", "穿山甲", "ByteDownload", "广告下载"),
    GarbagePath("com.baidu.mobads", "百度联盟", "bddownload", "广告缓存")
)

/** A short-video app and its cache folders. */
class ShortVideoPath(val packageName: String, val appName: String?, val folders: List<String>)

val shortVideoPaths = listOf(
    ShortVideoPath("com.ss.android.ugc.aweme", "抖音", listOf("Android/data/com.ss.android.ugc.aweme/cache")),
    ShortVideoPath("com.smile.gifmaker", "快手", listOf("Android/data/com.smile.gifmaker/cache")),
    ShortVideoPath("com.ss.android.ugc.live", "抖音火山版", listOf("Android/data/com.ss.android.ugc.live/cache")),
    ShortVideoPath("com.tencent.weishi", "微视", listOf("Android/data/com.tencent.weishi/cache"))
)
