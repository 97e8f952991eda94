package media.respawn.app.ui.components

/**
 * The localized units [formatCompactCount] writes scaled counts with.
 */
data class CompactCountUnits(val thousand: String, val million: String, val billion: String)
