/*
 * Maps raw conflict reason strings onto typed values: fromRaw returns Revision, Idempotency or
 * State on an exact match, otherwise an Unknown that holds the given string.
 */
package media.respawn.shared.api

sealed interface ConflictReasonId {
    val raw: String

    data object Revision : ConflictReasonId {
        override val raw: String = "revision"
    }

    data object Idempotency : ConflictReasonId {
        override val raw: String = "idempotency"
    }

    data object State : ConflictReasonId {
        override val raw: String = "state"
    }

    data class Unknown(override val raw: String) : ConflictReasonId

    companion object {
        val known: List<ConflictReasonId> = listOf(Revision, Idempotency, State)

        /**
         * An unrecognized string, such as "REVISION", stays readable through Unknown.raw instead
         * of being dropped.
         */
        fun fromRaw(raw: String): ConflictReasonId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
