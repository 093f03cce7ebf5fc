package com.norroro.engine.enums

/**
 * Mark modes: an operator's choice, or learning.
 */
enum class MapMarkModeType(val type: Int) {
    NORMAL_MODE(0),
    LEARNING_MODE(1)
}
