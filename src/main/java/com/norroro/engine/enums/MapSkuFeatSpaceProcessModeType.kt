package com.norroro.engine.enums

/**
 * Learned-feature request modes of the map-rule engine.
 */
enum class MapSkuFeatSpaceProcessModeType(val type: Int) {
    UPDATE_SKU_FEATURE(0),
    QUERY_SKU_FEATURE_LENGTH(1),
    DELETE_SKU_FEATURE(2)
}
