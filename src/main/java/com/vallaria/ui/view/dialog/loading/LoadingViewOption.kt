/*
 * Holds the message text and whether the user may cancel the indicator.
 */
package com.vallaria.ui.view.dialog.loading

data class LoadingViewOption(val content: String, val cancelable: Boolean = false)
