/*
 * Lists installed apps largest fileSize first, reusing AbstractAppFragment's list, selection set
 * and settings navigation. getAdapter supplies the item layout and ordering, and onBindView fills
 * each row and keeps chooseApp in step with each row's check state.
 */
package com.elmemex.cleaning.ui.fragment

import android.graphics.drawable.Drawable
import android.text.format.Formatter

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.cleaning.R
import com.elmemex.cleaning.adapter.AppAdapter_
import com.elmemex.cleaning.bean.AppBean

class SizeSortAppFragment : AbstractAppFragment() {


    /**
     * The comparator sorts in descending order: for fileSize 500 against 200 it returns -1, so the
     * 500 app comes first, and equal sizes return 0.
     */
    override fun getAdapter(): AppAdapter_ {

        return AppAdapter_(
            R.layout.item_software2_clean,
            emptyList()
        ) { o1, o2 ->
            if (o1.fileSize > o2.fileSize) {
                -1
            } else if (o1.fileSize == o2.fileSize) {
                0
            } else {
                1
            }
        }
    }

    override fun onBindView(
        vh: RecyclerViewHolder,
        appBean: AppBean,
    ) {

        // A missing icon, or one whose reference has been cleared, falls back to the platform
        // default app icon.
        val drawable: Drawable? = appBean.icon?.get()
        if(drawable == null) {
            vh.setImage(R.id.appIcon, android.R.mipmap.sym_def_app_icon)
        }else{
            vh.setImage(R.id.appIcon, drawable)
        }
        vh.setText(R.id.appLabel, appBean.label)
        // The size shown is the sum of all four byte counts, while the sort uses fileSize alone.
        vh.setText(
            R.id.appDes, Formatter.formatFileSize(
                context, appBean.appBytes + appBean.dataBytes + appBean.cacheBytes + appBean.fileSize
            )
        )
        vh.getView(R.id.appChoose).isSelected = appBean.isCheck
        vh.getView(R.id.appChoose).setOnClickListener {
            it.isSelected = !it.isSelected

            appBean.isCheck = it.isSelected
            // changed is whatever add or remove returns, so the clean text refreshes only when
            // chooseApp really changed, for example not when removing an app that was never added.
            val changed = if (it.isSelected) {
                chooseApp.add(appBean)
            } else {
                chooseApp.remove(appBean)
            }
            if (changed) {
                updateCleanText()
            }
        }
        // Rows with a null package name ignore taps.
        vh.itemView.setOnClickListener {
            (appBean.packageName ?: return@setOnClickListener).let { packageName ->
                toAppSetting(packageName)
            }
        }

    }

    /**
     * Only delegates to the base handling.
     */
    override fun onPackageAdd(appBean: AppBean) {
        super.onPackageAdd(appBean)

    }


}
