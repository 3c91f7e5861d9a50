/*
 * Shows a full-screen loading dialog with a text and an LVCircularRing animation. Chained setters
 * store the title and the cancelable flag. show() closes any current dialog, builds a new one from
 * those values and starts the animation. dismiss() stops the animation, closes the dialog and
 * clears the state.
 */
package com.elmemex.base.widget.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elmemex.base.R

class LoadingDialog(private val context: Context) {
    /**
     * Default title from R.string.loading, replaced by either setTitleText.
     */
    private var msg = context.getString(R.string.loading)
    private var cancelable = true

    private var mLoadingDialog: Dialog? = null
    /**
     * Set only by show() and cleared only by dismiss(); callers can read it but not write it.
     */
    var isShowing = false
        private set
    private var mLoadingView: LVCircularRing? = null

    fun setTitleText(msg: String): LoadingDialog {
        this.msg = msg
        return this
    }

    /**
     * msg is a string resource id, resolved right away with the current resources.
     */
    fun setTitleText(msg: Int): LoadingDialog {
        this.msg = context.resources.getString(msg)
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * Title and cancelable are read only here and a new Dialog is built on each call, so the
     * setters only affect the next show(). A dialog still showing is dismissed first.
     */
    fun show() {
        dismiss()
        val v: View = View.inflate(context, R.layout.dialog_loading, null)
        val layout: LinearLayout = v.findViewById(R.id.dialog_view)
        mLoadingView = v.findViewById(R.id.lvcr_loading)
        v.findViewById<TextView>(R.id.loading_text).text = msg
        mLoadingDialog = Dialog(context, R.style.LoadingDialog)
        mLoadingDialog?.setCancelable(cancelable)
        mLoadingDialog?.setCanceledOnTouchOutside(cancelable)
        mLoadingDialog?.setContentView(
            layout, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        mLoadingDialog?.show()
        mLoadingView?.startAnim()
        isShowing = true
    }

    fun dismiss() {
        // Acts only when this object's flag and the Dialog's own isShowing are both true;
        // otherwise nothing changes.
        if (null != mLoadingDialog && isShowing && mLoadingDialog?.isShowing == true) {
            mLoadingView?.stopAnim()
            try {
                // Any exception here is swallowed, so the reference and flag below are still
                // cleared.
                mLoadingDialog?.dismiss()
            } catch (e: Exception) {
            }
            mLoadingDialog = null
            isShowing = false
        }
    }

}
