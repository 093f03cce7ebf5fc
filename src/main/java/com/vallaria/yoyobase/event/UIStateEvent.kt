package com.vallaria.yoyobase.event

import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.shortToast

/**
 * State callbacks of a screen (activity or fragment). Loading, toast and success hooks are
 * declared by the base classes themselves.
 */
interface UIStateEvent {
    /** Logs a failed request and shows its message to the user. */
    fun onResultFailure(exception: Throwable?) {
        logE("onResultFailure: ${exception?.message}")
        exception?.message?.shortToast()
    }

    interface EventBusStateEvent {
        /** true registers the screen on EventBus for its lifetime. */
        fun useEventBus(): Boolean
    }

    /** Marks a screen that decides itself whether the navigation bar is hidden. */
    interface NavigationBarStateEvent
}
