package com.norroro.engine.enums

/**
 * Sync modes of updateMapSkuSync (1 commits the pushed SKUs).
 */
enum class MapSkuSyncModeType(val type: Int) {
    NORMAL(1)
}
