package media.respawn.shared.analytics

/**
 * A `machine_code`: either dotted/dashed/underscored lowercase words or
 * screaming snake case, at most [MAX_LENGTH] characters. Anything off that
 * shape must never reach a sink, so the coercion is fail-closed:
 * [UNRECOGNIZED] rather than a guess.
 *
 * Known codes are canonicalized at definition time via [known] — a misspelled
 * code constant crashes the first consumer that touches it.
 */
@JvmInline
value class MachineCode private constructor(
    val value: String,
) {
    companion object {
        const val MAX_LENGTH = 48

        /** Lowercase words joined by `.`, `_` or `-`, or uppercase words
         * joined by `_`. */
        private val PATTERN = Regex("""^(?:[a-z]+(?:[._-][a-z]+)*|[A-Z]+(?:_[A-Z]+)*)$""")

        /** The sentinel coerced to when a dynamic value fails the shape check. */
        val UNRECOGNIZED: MachineCode = MachineCode("unrecognized")

        /**
         * Coerces a dynamic value (e.g. a server envelope code) to a lawful
         * code — or [UNRECOGNIZED]. Never throws; never leaks the raw input.
         */
        fun of(raw: String): MachineCode =
            if (isCode(raw)) MachineCode(raw) else UNRECOGNIZED

        /**
         * Canonicalizes a compile-time code. Throws [IllegalArgumentException]
         * when [value] is not a machine code.
         */
        fun known(value: String): MachineCode {
            require(isCode(value)) { "'$value' is not a machine code" }
            return MachineCode(value)
        }

        /**
         * The length cap applies to both shapes: a 49-letter lowercase word fails despite matching
         * PATTERN.
         */
        private fun isCode(text: String): Boolean =
            text.length <= MAX_LENGTH && PATTERN.matches(text)
    }
}
