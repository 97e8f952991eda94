/*
 * Parses a raw test status into a typed status, keeping unmatched strings in Unknown.
 */
package media.respawn.shared.api

sealed interface TestStatusId {
    val raw: String

    data object Published : TestStatusId { override val raw = "published" }
    data object Draft : TestStatusId { override val raw = "draft" }
    data object Pending : TestStatusId { override val raw = "pending" }
    data object Rejected : TestStatusId { override val raw = "rejected" }
    data class Unknown(override val raw: String) : TestStatusId

    companion object {
        /**
         * The raw values are distinct, so list order never changes which status matches.
         */
        val known: List<TestStatusId> = listOf(Draft, Pending, Published, Rejected)

        /**
         * The match is exact: fromRaw("draft") gives Draft, and fromRaw("archived") gives
         * Unknown("archived").
         */
        fun fromRaw(raw: String): TestStatusId {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
