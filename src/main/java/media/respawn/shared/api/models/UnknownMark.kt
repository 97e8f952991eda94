package media.respawn.shared.api.models

/**
 * Carries only the type string, with no other fields of the mark.
 */
data class UnknownMark(val type: String) : Mark
