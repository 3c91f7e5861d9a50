package com.elmemex.cleaning.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.elmemex.base.util.toast
import com.norritra.sign.AccountManager
import com.norritra.sign.wechat.WeChatUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.launch

/** Where WeChat answers a sign-in: the code is turned into the WeChat user and signed in with. */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WeChatUtils.api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        val code = (resp as? SendAuth.Resp)?.takeIf { it.errCode == BaseResp.ErrCode.ERR_OK }?.code
            ?: return finish()
        lifecycleScope.launch {
            // A refused code answers with no openid: then nobody is signed in.
            val token = WeChatUtils.getWechatAccessToken(code).data
            val info = token?.openid?.let { WeChatUtils.getWechatUserinfo(token.access_token ?: "", it).data }
                ?.takeIf { it.openid != null }
            val result = info?.let { AccountManager.loginWithWechat(it) }
            toast(if (result?.isSuccess == true) "登录成功" else result?.msg ?: "登录失败")
            finish()
        }
    }
}
