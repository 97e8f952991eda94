package media.respawn.shared.blocks

/**
 * A settled block change: [userId] is the subject the change settled for, [blocked] its new state.
 */
data class BlockChange(val userId: String, val blocked: Boolean)
