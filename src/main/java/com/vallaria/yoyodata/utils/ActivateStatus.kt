package com.vallaria.yoyodata.utils

/** The activation states of a device (`active_status` of the cloud). */
enum class ActivateStatus(val status: Int) {
    CodeNotActive(1),
    CodeActive(2),
    CodeBeOverdue(4)
}
