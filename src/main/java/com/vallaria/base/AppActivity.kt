/*
 * Base for screens that build their root view in code. onCreate runs in a fixed order: it may hide
 * the navigation bar, then asks the subclass for its root view, sets it as the content and calls
 * initView, and finally attaches an EventBus observer if useEventBus returns true. onStart posts a
 * restart event message, and onPause posts a stop event message. The stop event is skipped when
 * BaseActivity.isBack marks a back press that finished the activity.
 */
package com.vallaria.base

import android.os.Bundle
import android.view.ViewGroup
import com.vallaria.ui.view.dialog.loading.LoadingView
import com.vallaria.ui.view.dialog.loading.LoadingViewFactory
import com.vallaria.ui.view.dialog.loading.LoadingViewOption
import com.vallaria.yoyobase.event.UIStateEvent
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyobase.jetpacket.EventBusLifecycleObserver
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.NavigationBarUtils
import com.vallaria.yoyodata.event.EventMessage

abstract class AppActivity : BaseActivity(), UIStateEvent, UIStateEvent.NavigationBarStateEvent,
    UIStateEvent.EventBusStateEvent {

    private var activityRootView: ViewGroup? = null

    /**
     * Lazy, so customLoadingView is called at most once and only when loading UI is first used; a
     * null result makes showLoading and dismissLoading do nothing.
     */
    private val loadingView: LoadingView? by lazy { customLoadingView() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hideNavigationBar()) {
            NavigationBarUtils.hideNavigationBar(this)
        }
        activityRootView = setRootView()
        handleActivityContentView()
        if (useEventBus())
            lifecycle.addObserver(EventBusLifecycleObserver(this))
    }

    open fun hideNavigationBar(): Boolean {
        return true
    }

    /**
     * 默认不使用EventBus
     */
    override fun useEventBus(): Boolean = false

    /**
     * 初始化视图
     */
    protected abstract fun initView()


    protected abstract fun setRootView(): ViewGroup

    open fun customLoadingView(): LoadingView? {
        return LoadingViewFactory.createLoadingViewByType(this)
    }

    open fun showLoading(msg: String) {
        loadingView?.showLoadingView(LoadingViewOption(msg))
    }

    open fun dismissLoading() {
        loadingView?.dismissLoadingView()
    }

    open fun handleActivityContentView() {
        // let returns the Unit from initView, so run executes only when activityRootView is null;
        // that branch logs the problem and finishes the activity.
        activityRootView?.let {
            setContentView(it)
            initView()
        } ?: run {
            logE("activityRootView == null")
            finish()
        }
    }

    open fun showToast(msg: String) {

    }

    open fun onRequestPermissionDenied(deniedPermissions: List<String>) {}
    open fun onResultSuccess() {

    }

    override fun onResultFailure(exception: Throwable?) {
        super<UIStateEvent>.onResultFailure(exception)
    }

    open fun unhandledFeatureFailure(code: Int, msg: String) {
    }

    override fun onPause() {
        // isBack is true only after a back press that finished the activity, so leaving that way
        // posts no stop event.
        if (!isBack) {

            val message = EventMessage().apply {
                this.type = EventMessage.EventMessageType.EM_STOP_ACTIVITY.ordinal
            }
            postEvent(message)
        }
        super.onPause()
    }

    override fun onStart() {
        // Posted before super.onStart on every start, including the first one after onCreate.
        val message = EventMessage().apply {
            this.type = EventMessage.EventMessageType.EM_RESTART_ACTIVITY.ordinal
        }
        postEvent(message)
        super.onStart()
    }
}
