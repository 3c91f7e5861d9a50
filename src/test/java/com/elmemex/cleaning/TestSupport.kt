/*
 * Shared Robolectric base for the app's tests. Each test gets a fresh MockServer on a free
 * loopback port, and both HttpUtils.baseUrl and NetworkUtil.redirect point at it before the test
 * body runs. Tests shape what the app receives by filling server.answers per path. They drive
 * screens with launch or controller and wait with settle, which started builds on to catch the
 * next launched activity. The other helpers set up device state: files on external storage,
 * installed packages, the all-files access op and a signed-in user.
 */
package com.elmemex.cleaning

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import com.elmemex.base.BaseConstant
import com.elmemex.base.NetworkUtil
import com.elmemex.base.retrofitnet.HttpUtils
import com.norritra.sign.AccountManager
import com.norritra.sign.wechat.WechatInfo
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** A local HTTP server answering each path with the JSON set for it; it records the requests. */
class MockServer {
    /**
     * Keyed by URI path alone, so the query and body never choose the answer; a path with no entry
     * gets 404 and no body.
     */
    val answers = ConcurrentHashMap<String, String>()
    /**
     * Holds only the latest request per path, its raw query joined directly to its body; a repeat
     * replaces the earlier one.
     */
    val requests = ConcurrentHashMap<String, String>()
    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests[path] = (exchange.requestURI.rawQuery ?: "") + exchange.requestBody.readBytes().decodeToString()
            val body = answers[path]?.toByteArray()
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    /**
     * Properties initialise in declaration order, so this must stay below server, which by then is
     * bound and started.
     */
    val url = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)
}

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: MockServer

    @Before
    fun startServer() {
        server = MockServer()
        HttpUtils.baseUrl = server.url
        NetworkUtil.redirect = server.url
    }

    @After
    fun stopServer() = server.stop()

    val app get() = BaseConstant.application

    /** Runs the main looper, its clock stepping, until [done] or the time is up. */
    fun settle(maxMs: Long = 3000, done: () -> Boolean = { false }): Boolean {
        // The limit is wall-clock time while each round moves the looper clock 50 ms, so 500 ms
        // allows at most 100 rounds, about 5 s of looper time. Returns false when done never held.
        val end = System.currentTimeMillis() + maxMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            // The short real sleep lets background threads finish and post their results to the
            // main looper before the next round.
            Thread.sleep(5)
        }
        return false
    }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
        controller(cls, intent).get().also { settle(300) }

    /**
     * setup takes the activity through create, start, resume and visible.
     */
    fun <A : Activity> controller(cls: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup()

    /** The next activity [from] started, waiting for it. */
    fun started(from: Activity): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so it is captured here
        // and a later call sees the next one.
        settle { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next
    }

    fun storageFile(path: String, bytes: Int = 1000, modified: Long = System.currentTimeMillis()) =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile?.mkdirs()
            // The content is zero bytes; the time is set after writing, since the write itself
            // updates it.
            writeBytes(ByteArray(bytes))
            setLastModified(modified)
        }

    /** Installs a user app whose APK has [apkBytes] bytes. */
    fun install(packageName: String, apkBytes: Int = 100, label: String? = null) = shadowOf(app.packageManager).installPackage(
        android.content.pm.PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                // sourceDir points at a real temp file so code that measures the APK sees
                // apkBytes.
                sourceDir = File.createTempFile("app", ".apk").apply { writeBytes(ByteArray(apkBytes)) }.path
            }
        })

    fun grantStorage(granted: Boolean = true) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
    )

    /** Signs a user in through AccountManager's own path, the mock server answering. */
    fun signIn(vip: Boolean, mobile: String? = "13800000000") {
        // The answer is set first so the login request made by this call receives this user.
        server.answers["/api/user/login"] = user(vip, mobile)
        runBlocking { AccountManager.loginWithWechat(WechatInfo("openid", "unionid", "nick", null)) }
    }

    fun user(vip: Boolean, mobile: String? = "13800000000") =
        """{"code":0,"data":{"user_id":7,"user_mobile":${mobile?.let { "\"$it\"" }},"isVip":$vip,"isPermanentVip":false,"vip_close_time":"2027-12-31"}}"""

    fun <V : View> Activity.view(id: Int): V = findViewById(id)

    /** The row at [position], laid out. */
    fun androidx.recyclerview.widget.RecyclerView.row(position: Int): View {
        itemAnimator = null
        // A fixed 1080x4000 layout creates holders for the visible positions; a position outside
        // it has none and fails at !!.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the positive button of the dialog on screen. */
    fun confirm() {
        // Handles both AlertDialog types; any other latest dialog fails the cast, and idle then
        // runs the work the click posted.
        when (val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
            else -> (dialog as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
        }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
