/*
 * Gives fragments the same helpers as AppActivity. The layout resource is passed to BaseFragment.
 * onCreate attaches an EventBus observer only when useEventBus is overridden to return true.
 * Loading UI goes through a LoadingView that is created on first use.
 */
package com.vallaria.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import com.vallaria.ui.view.dialog.loading.LoadingView
import com.vallaria.ui.view.dialog.loading.LoadingViewFactory
import com.vallaria.ui.view.dialog.loading.LoadingViewOption
import com.vallaria.yoyobase.event.UIStateEvent
import com.vallaria.yoyobase.jetpacket.EventBusLifecycleObserver

abstract class AppFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId), UIStateEvent,
    UIStateEvent.EventBusStateEvent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (useEventBus())
            lifecycle.addObserver(EventBusLifecycleObserver(this))
    }


    override fun useEventBus(): Boolean = false

    /**
     * Built with requireContext on first use, so the first showLoading or dismissLoading call must
     * happen while the fragment is attached, or requireContext throws.
     */
    private val loadingView: LoadingView? by lazy { customLoadingView() }

    open fun customLoadingView(): LoadingView? {
        return LoadingViewFactory.createLoadingViewByType(requireContext())
    }

    open fun showLoading(msg: String) {
        loadingView?.showLoadingView(LoadingViewOption(msg))
    }

    open fun dismissLoading() {
        loadingView?.dismissLoadingView()
    }

    open fun showToast(msg: String) {

    }

    open fun onRequestPermissionDenied(deniedPermissions: List<String>) {}
    open fun onResultSuccess() {

    }

    override fun onResultFailure(exception: Throwable?) {
        // super<UIStateEvent> picks the interface's default implementation, since the class
        // inherits onResultFailure through that interface.
        super<UIStateEvent>.onResultFailure(exception)
    }

    open fun unhandledFeatureFailure(code: Int, msg: String) {
    }

}
