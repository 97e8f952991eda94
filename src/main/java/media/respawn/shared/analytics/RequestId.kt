package media.respawn.shared.analytics

/**
 * Shape gate on a `requestId` surfaced by the shared layer: 1 to
 * [MAX_LENGTH] characters of letters, digits, `_` and `-`. A `requestId`
 * that is not this shape is refused.
 */
@JvmInline
value class RequestId private constructor(
    val value: String,
) {
    companion object {
        const val MAX_LENGTH: Int = 32
        /**
         * An empty string and 33 or more characters both fail, as do dots and spaces, e.g.
         * "abc.def".
         */
        private val PATTERN = Regex("""^[A-Za-z0-9_-]{1,$MAX_LENGTH}$""")

        /** The lawful id, or null when [raw] is not the wire shape. */
        fun of(raw: String): RequestId? =
            if (PATTERN.matches(raw)) RequestId(raw) else null
    }
}
