package com.vallaria.ui.mvvm.setting

import android.support.annotation.LayoutRes
import com.vallaria.base.AppFragment

/**
 * Builds its content in [lazyInit], run once per view when the fragment first becomes visible
 * (its first onResume after the view was created).
 */
abstract class LazyFragment(@LayoutRes layoutId: Int) : AppFragment(layoutId) {

    private var isLoaded = false

    abstract fun lazyInit()

    override fun onResume() {
        super.onResume()
        if (!isLoaded && !isHidden) {
            isLoaded = true
            lazyInit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }
}
