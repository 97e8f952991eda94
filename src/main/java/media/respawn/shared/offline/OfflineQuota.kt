package media.respawn.shared.offline

/**
 * Limits on what is downloaded for offline reading under the recent rule.
 *
 * @property maxBytes disk limit, in bytes
 * @property maxRecent maximum number of articles downloaded under the recent rule
 */
data class OfflineQuota(
    val maxBytes: Long = DEFAULT_MAX_BYTES,
    val maxRecent: Int = DEFAULT_MAX_RECENT,
) {
    /**
     * Zero bytes is rejected, but a recent limit of zero is allowed, capping recent-rule articles
     * at none.
     */
    init {
        require(maxBytes > 0) { "Quota must be positive, got $maxBytes" }
        require(maxRecent >= 0) { "Recent limit must not be negative, got $maxRecent" }
    }

    companion object {
        /** 200 MB */
        const val DEFAULT_MAX_BYTES = 200_000_000L

        /** Downloaded under the recent rule */
        const val DEFAULT_MAX_RECENT = 20
    }
}
