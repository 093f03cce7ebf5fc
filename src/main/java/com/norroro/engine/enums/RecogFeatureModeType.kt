package com.norroro.engine.enums

/**
 * Feature model line of the recognition engine.
 */
enum class RecogFeatureModeType(val type: Int) {
    FRESH(0),
    GENERAL(1),
    SNACK(2)
}
