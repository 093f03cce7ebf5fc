package com.vallaria.yoyobase.utils

import android.app.Activity
import android.view.View

object NavigationBarUtils {
    /** Hides the navigation bar; a swipe from the edge shows it for a moment. */
    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
