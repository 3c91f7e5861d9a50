/*
 * Holds the signed-in user in three places: a field, SPUtil as Gson JSON, and a LiveData for
 * observers. init loads the stored JSON and must run before the getters reflect a stored account.
 * Every request goes through call, which turns a thrown exception into a ResponseBean with code
 * -1. Sign-in, refresh and phone binding replace the user through save, and only on success. The
 * calls that need an account answer 未登录 without a request when no user id is held.
 */
package com.norritra.sign

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elmemex.base.ResponseBean
import com.elmemex.base.retrofitnet.HttpUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.norritra.sign.wechat.WechatInfo

/** The signed-in user, kept across restarts; null when signed out. */
object AccountManager {
    private const val USER_KEY = "account_user"
    private val data = MutableLiveData<UserInfo?>()
    val userInfoData: LiveData<UserInfo?> = data
    /**
     * save may run on whichever thread a request resumes on; volatile makes the new reference
     * visible to readers on other threads.
     */
    @Volatile
    private var user: UserInfo? = null

    fun init(context: Context) {
        // With no stored string, user stays null and the app starts signed out.
        user = SPUtil.getInstance().getString(USER_KEY)?.let { GsonUtils.parseObject(it, UserInfo::class.java) }
        data.value = user
    }

    fun isVip() = user?.isVip == true

    fun getUserId() = user?.user_id

    fun logout() = save(null)

    private fun save(info: UserInfo?) {
        user = info
        // Signing out passes null as the stored value.
        SPUtil.getInstance().putString(USER_KEY, info?.let { GsonUtils.GsonString(it) })
        // LiveData.setValue is only allowed on the main thread, so other threads use postValue,
        // which delivers later.
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = info else data.postValue(info)
    }

    /** Calls the account service; a failed request answers with its message. */
    private suspend fun <T> call(request: suspend AccountService.() -> ResponseBean<T>): ResponseBean<T> = try {
        HttpUtils.create(AccountService::class.java).request()
    } catch (e: Exception) {
        // The message falls back to 网络错误 when the exception carries none.
        ResponseBean(null, e.message ?: "网络错误", -1)
    }

    /** Signs in with the WeChat user, keeping the account the service answers with. */
    suspend fun loginWithWechat(info: WechatInfo) =
        call { login(info.openid, info.unionid, info.nickname) }.also { if (it.isSuccess) save(it.data) }

    /**
     * Does nothing when signed out. A failed refresh keeps the current user.
     */
    suspend fun refreshUserInfo() {
        val id = getUserId() ?: return
        call { info(id) }.also { if (it.isSuccess) save(it.data) }
    }

    suspend fun bindPhone(mobile: String): ResponseBean<UserInfo> {
        val id = getUserId() ?: return ResponseBean(null, "未登录")
        return call { bindPhone(id, mobile) }.also { if (it.isSuccess) save(it.data) }
    }

    /** Asks the service to delete the account; signing out is left to the caller. */
    suspend fun logOff(activity: Activity): ResponseBean<Boolean> {
        val id = getUserId() ?: return ResponseBean(null, "未登录")
        return call { logOff(id) }
    }

    /**
     * Passes the service's answer back unchanged; the stored user is not touched.
     */
    suspend fun createOrder(product: String): ResponseBean<String> {
        val id = getUserId() ?: return ResponseBean(null, "未登录")
        return call { order(id, product) }
    }

    /**
     * Needs no account, so it sends even when signed out.
     */
    suspend fun sendFeedback(content: String, contact: String) = call { feedback(content, contact) }
}
