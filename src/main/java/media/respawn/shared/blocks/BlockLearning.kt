package media.respawn.shared.blocks

/**
 * Lets a caller record a user's block state learned elsewhere.
 */
interface BlockLearning {

    /**
     * Learn [userId]'s settled [blocked] state, stamped with [ticket].
     */
    fun learn(userId: String, blocked: Boolean, ticket: Long)

    /** A stamp a caller captures and then offers to [learn]. */
    fun ticket(): Long
}
