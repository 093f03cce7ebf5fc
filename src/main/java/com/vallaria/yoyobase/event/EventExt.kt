/*
 * Posts an event on the default EventBus to its registered subscribers.
 */
package com.vallaria.yoyobase.event

import org.greenrobot.eventbus.EventBus

fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}
