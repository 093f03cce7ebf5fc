package com.vallaria.yoyodata.event

/** An EventBus message; [type] is the ordinal of an [EventMessageType]. */
class EventMessage {
    @JvmField
    var type: Int = -1

    enum class EventMessageType {
        EM_SO_SUCCESS,
        EM_RESTART_CAMERA,
        EM_STOP_ACTIVITY,
        EM_RESTART_ACTIVITY
    }
}
