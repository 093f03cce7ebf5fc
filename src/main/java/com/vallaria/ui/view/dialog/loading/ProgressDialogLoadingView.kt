/*
 * Backs the loading contract with one ProgressDialog that is reused across calls; each show first
 * applies the option's message and cancelability.
 */
package com.vallaria.ui.view.dialog.loading

import android.app.ProgressDialog
import android.content.Context
import cn.calmebex.yoyolib.R

class ProgressDialogLoadingView(context: Context) : LoadingView {

    /**
     * Lazy, so no dialog exists until a show or dismiss call first touches it.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(context, R.style.ProgressLoadingDialogStyle)
    }

    override fun showLoadingView(option: LoadingViewOption) {
        progressDialog.apply {
            setMessage(option.content)
            setCancelable(option.cancelable)
        }.show()
    }

    override fun dismissLoadingView() {
        progressDialog.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }
}
