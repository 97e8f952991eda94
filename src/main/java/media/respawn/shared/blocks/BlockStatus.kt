package media.respawn.shared.blocks

/** One subject's block state. */
data class BlockStatus(
    /** `null` while the block state is not known. */
    val blocked: Boolean?,
    /** A block write is in flight. */
    val saving: Boolean,
    /** The last attempt's failure, if any. */
    val failure: BlockFailure?,
)
