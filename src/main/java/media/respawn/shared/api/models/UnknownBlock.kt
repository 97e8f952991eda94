package media.respawn.shared.api.models

/**
 * Carries only the type string, with no other fields of the block.
 */
data class UnknownBlock(val type: String) : Block
