package com.norroro.engine.enums

/**
 * SKU management modes of the map-rule engine.
 */
enum class MapSkuManagerModeType(val type: Int) {
    DELETE_SKU(0),
    UPTATE_SKU_STATUS(1)
}
