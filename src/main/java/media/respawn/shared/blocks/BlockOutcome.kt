package media.respawn.shared.blocks

/**
 * The end of one block attempt.
 */
sealed interface BlockOutcome {
    /** The block state settled as [blocked]. */
    data class Settled(val blocked: Boolean) : BlockOutcome
    /** The attempt failed with [failure]. */
    data class Failed(val failure: BlockFailure) : BlockOutcome
    /** The session ended before the attempt settled. */
    data object SessionEnded : BlockOutcome
}
