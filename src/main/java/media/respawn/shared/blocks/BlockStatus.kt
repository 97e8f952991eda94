package media.respawn.shared.blocks

/** One subject's block state. */
data class BlockStatus(
    /** `null` while the block state is not known. */
    val blocked: Boolean?,
    /** A block write is in flight. */
    val saving: Boolean,
    /** The last attempt's failure, if any. */
    val failure: BlockFailure?,
) {
    /**
     * The write in flight, or `null` when none runs. While a save runs, [blocked] shows the
     * requested state, so it names the verb.
     */
    val writing: BlockVerb?
        get() = if (!saving) null else if (blocked == false) BlockVerb.Unblock else BlockVerb.Block
}
