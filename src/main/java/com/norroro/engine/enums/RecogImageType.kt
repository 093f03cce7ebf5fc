package com.norroro.engine.enums

/**
 * Image format of a RecogMatBean.
 */
enum class RecogImageType(val type: Int) {
    FMT_JPEG(0)
}
