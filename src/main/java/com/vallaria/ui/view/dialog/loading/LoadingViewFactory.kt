/*
 * Picks a LoadingView implementation from an integer type constant, so callers get null when no
 * indicator is wanted.
 */
package com.vallaria.ui.view.dialog.loading

import android.content.Context

/**
 * Creates a [LoadingView] for the given [LoadingViewType]; NONE yields no view.
 */
object LoadingViewFactory {

    fun createLoadingViewByType(context: Context,
                                @LoadingViewType type: Int = LoadingViewType.PROGRESS_DIALOG,
                                dismiss: (() -> Unit)? = null): LoadingView? {
        return when (type) {
            LoadingViewType.NONE -> null
            // Any other value, known or not, also gets a progress dialog view.
            LoadingViewType.PROGRESS_DIALOG -> ProgressDialogLoadingView(context)
            else -> ProgressDialogLoadingView(context)
        }
    }
}
