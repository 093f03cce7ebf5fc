/*
 * Ties a subscriber's EventBus registration to a lifecycle: once added as an observer, it
 * registers on create and unregisters on destroy.
 */
package com.vallaria.yoyobase.jetpacket

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import org.greenrobot.eventbus.EventBus

/** Keeps [subscriber] registered on EventBus from its owner's create to its destroy. */
class EventBusLifecycleObserver(private val subscriber: Any) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun register() {
        // The check keeps an already registered subscriber from being registered twice, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregister() {
        EventBus.getDefault().unregister(subscriber)
    }
}
