package media.respawn.shared.authoring.post

/**
 * Sealed, so callers handle both; an empty Known list is still Known, not Unknown.
 */
sealed interface PresenceView {
    /** No indicator: presence is unavailable or the heartbeat failed. Fail open. */
    data object Unknown : PresenceView

    /** Known presence, possibly with no editors. */
    data class Known(val editors: List<PresentEditor>) : PresenceView {
        /** Whether any present editor belongs to this same account. */
        val selfElsewhere: Boolean get() = editors.any { it.self }
    }
}
