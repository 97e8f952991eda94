package media.respawn.shared.api

/**
 * Test type identifiers.
 *
 * `raw` preserves the wire value from the backend so safe `when`
 * branches that haven't been updated to handle a newly added test
 * type still match against the original string. Use [Unknown] as
 * the fallback.
 */
public sealed interface TestTypeId {
    /**
     * Exact wire string. fromRaw compares it case-sensitively, so "Quiz" resolves to
     * Unknown("Quiz"), not Quiz.
     */
    public val raw: String

    public data object Quiz : TestTypeId {
        override val raw: String = "quiz"
    }

    public data object Personality : TestTypeId {
        override val raw: String = "personality"
    }

    public data class Unknown(override val raw: String) : TestTypeId

    /**
     * A new object must also be added to known; otherwise fromRaw returns Unknown for its string.
     */
    public companion object {
        /** Known test types in declaration order. */
        public val known: List<TestTypeId> = listOf(Quiz, Personality)

        /** Resolve a raw string to a typed value; unknown values map to [Unknown]. */
        public fun fromRaw(raw: String): TestTypeId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
