package com.norroro.engine.enums

/**
 * Learned-data modes of the map-rule engine; the codes are SetStudyModeType's (MERGER 0, REPLACE 1, EXPORT 2; SAVE 3 has no constant here).
 */
enum class MapDataProcessModeType(val type: Int) {
    MERGER(0),
    REPLACE(1),
    EXPORT(2)
}
