package media.respawn.shared.push

/**
 * Record of push ids already shown, so that the same push is shown only once.
 */
interface ShownPushes {
    /** Check-and-record [id]; true only for the first claim. */
    suspend fun claim(id: String): Boolean
    /**
     * Check only; claim combines this check with recording the id.
     */
    suspend fun contains(id: String): Boolean
}
