package com.vallaria.yoyobase.event

import com.vallaria.yoyobase.log.logE

/**
 * State callbacks of a screen (activity or fragment). Loading, toast and success hooks are
 * declared by the base classes themselves.
 */
interface UIStateEvent {
    fun onResultFailure(exception: Throwable?) {
        logE("onResultFailure: ${exception?.message}")
    }

    interface EventBusStateEvent {
        /** true registers the screen on EventBus for its lifetime. */
        fun useEventBus(): Boolean
    }

    /** Marks a screen that decides itself whether the navigation bar is hidden. */
    interface NavigationBarStateEvent
}
