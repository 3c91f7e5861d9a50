/*
 * Shows a first-run consent dialog that cannot be cancelled, and remembers acceptance through
 * SPUtil so it appears only until the user agrees. showDialog checks the stored flag first, then
 * builds the dialog, wires the yes and no buttons, and shows it. onCreate builds the message with
 * two clickable titles: one opens AgreementContentActivity, the other calls
 * WebViewActivity.goToPrivacyPolicy. Accepting stores the flag and reports true; refusing finishes
 * the host activity.
 */
package com.elmemex.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elmemex.base.util.SPUtil

class AgreementDialog private constructor(context: Context) : Dialog(context) {

    init {
        // The layout is set in init rather than onCreate because showDialog wires the buttons
        // before show() runs onCreate; findViewById needs the views to exist by then.
        setContentView(R.layout.dialog_agreement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app's label from the package manager is inserted into the greeting.
        val name = context.applicationInfo.loadLabel(context.packageManager)
        val name1 = SpannableString("《用户服务协议》")
        val name2 = SpannableString("《隐私政策》")
        // The span runs from 0 to the title's length, so a tap anywhere on the bracketed title
        // opens it.
        name1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag", "fuwu")
                context.startActivity(intent)
            }
        }, 0, name1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        name2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.goToPrivacyPolicy(context)
            }
        }, 0, name2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val content = SpannableStringBuilder().append("尊敬的用户欢迎使用“$name“" +
                "\n在您使用前请仔细阅读").append(name1).append("和")
                .append(name2).append(",包括将严格遵守您同意的各项条款使用您的信息,以便为您提供更好的服务。" + "\n点击“同意”意味着您以阅读并同意。")
        findViewById<TextView>(R.id.agreementContent).text = content
        // Without LinkMovementMethod, the ClickableSpans would be drawn but taps on them would not
        // reach onClick.
        findViewById<TextView>(R.id.agreementContent).movementMethod = LinkMovementMethod.getInstance()
    }


    companion object {
        /**
         * 弹出用户隐私协议
         */
        fun showDialog(
                activity: Activity,
                agreementAction: (result: Boolean) -> Unit
        ) {
            if (SPUtil.getInstance().getBoolean(AGREEMENT_KEY)) {
                // false means no dialog was shown because the user had already agreed; true comes
                // only from a fresh acceptance.
                agreementAction.invoke(false)
            } else {
                AgreementDialog(activity).apply {
                    // Back and outside taps cannot close the dialog, so only the two buttons end
                    // it.
                    setCancelable(false)
                    setOnPositiveClick {
                        // The flag is saved before the callback runs, so later showDialog calls
                        // skip the dialog.
                        SPUtil.getInstance().putBoolean(AGREEMENT_KEY, true)
                        it.dismiss()
                        agreementAction.invoke(true)
                    }
                    setOnNegativeClick {
                        it.dismiss()
                        // Refusal closes the calling activity, and agreementAction is never
                        // invoked.
                        activity.finish()
                    }
                }.also {
                    it.show()
                }
            }
        }

        const val AGREEMENT_KEY = "AGREEMENT_KEY"
    }

    /**
     * 确定按钮
     */
    private fun setOnPositiveClick(unit: (Dialog) -> Unit) {
        // The dialog itself is passed to the callback so the callback can dismiss it.
        findViewById<TextView>(R.id.yes).setOnClickListener { unit(this) }
    }

    /**
     * 拒绝按钮
     */
    private fun setOnNegativeClick(unit: (Dialog) -> Unit) {
        findViewById<TextView>(R.id.no).setOnClickListener { unit(this) }
    }
}
