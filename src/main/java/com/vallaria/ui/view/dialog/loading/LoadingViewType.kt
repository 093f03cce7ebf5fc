/*
 * Allowed integer values for choosing a loading indicator, as an annotation on parameters.
 */
package com.vallaria.ui.view.dialog.loading

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * With source retention it is checked only while compiling and leaves no runtime trace.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class LoadingViewType {

    companion object {

        /**
         * None
         */
        const val NONE = -1

        /**
         * Show Progress by ProgressDialog
         */
        const val PROGRESS_DIALOG = 1
    }
}
