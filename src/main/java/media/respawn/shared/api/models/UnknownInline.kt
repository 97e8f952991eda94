package media.respawn.shared.api.models

/**
 * Carries only the type string, with no other fields of the inline.
 */
data class UnknownInline(val type: String) : Inline
