/*
 * Contract for showing a configured loading indicator and later dismissing it.
 */
package com.vallaria.ui.view.dialog.loading

/**
 * Description: loading UI
 */
interface LoadingView {

    fun showLoadingView(option: LoadingViewOption)

    fun dismissLoadingView()
}
