package com.norroro.engine.enums

/**
 * Platform the recognition engine runs on.
 */
enum class RecogPlatformType(val type: Int) {
    CPU(0)
}
