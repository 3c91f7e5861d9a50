/*
 * Reuses the generic form layout for feedback. initView relabels the title, both inputs and the
 * button. A tap checks that the trimmed content is not empty, then sends it with the optional
 * contact through AccountManager.sendFeedback. On success it closes the screen; on failure it
 * toasts the server's message or a fallback.
 */
package com.elmemex.base.feedback

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.elmemex.base.R
import com.elmemex.base.baseclass.BaseActivity2
import com.elmemex.base.util.toast
import com.norritra.sign.AccountManager
import kotlinx.android.synthetic.main.act_form_clean.*
import kotlinx.coroutines.launch

/** Sends the user's feedback and contact to the API server. */
class SendFeedbackActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.act_form_clean

    override fun initView() {
        setContentText("意见反馈")
        formText.text = "请描述您遇到的问题或建议"
        input1.isVisible = true
        input1.hint = "反馈内容"
        input2.isVisible = true
        input2.hint = "联系方式（选填）"
        formButton.text = "提交"
    }

    override fun initListener() {
        formButton.setOnClickListener {
            val content = input1.text.toString().trim()
            // Whitespace-only input counts as empty.
            if (content.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }
            // lifecycleScope cancels the request if the screen is destroyed first, so no toast or
            // finish follows.
            lifecycleScope.launch {
                // The contact may be empty.
                val result = AccountManager.sendFeedback(content, input2.text.toString().trim())
                if (result.isSuccess) {
                    toast("感谢您的反馈")
                    finish()
                } else {
                    toast(result.msg ?: "提交失败")
                }
            }
        }
    }
}
