package media.respawn.shared.net

/**
 * The interpreted `current` value of a 409 conflict: either [Absent] or
 * [Present] with its value.
 */
sealed interface ConflictCurrent<out C> {
    /** The body carried no `current` value. */
    data object Absent : ConflictCurrent<Nothing>

    /**
     * Separate from Absent, so value may itself be null when C is nullable.
     */
    data class Present<C>(val value: C) : ConflictCurrent<C>
}
