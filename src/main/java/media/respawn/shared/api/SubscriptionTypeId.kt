package media.respawn.shared.api

sealed interface SubscriptionTypeId {
    val raw: String

    /**
     * Unknown sits outside Known, so a when over Known values needs no else branch.
     */
    sealed interface Known : SubscriptionTypeId

    data object Author : Known { override val raw = "author" }
    data object Game : Known { override val raw = "game" }
    data object Tag : Known { override val raw = "tag" }
    data object Category : Known { override val raw = "category" }

    /** Any raw value not in [known]. */
    data class Unknown(override val raw: String) : SubscriptionTypeId

    companion object {
        /**
         * Complete list of known subscription types. When adding a new [Known]
         * type above, add it here.
         */
        val known: List<Known> = listOf(Author, Game, Tag, Category)

        /**
         * The match is exact and case-sensitive. A value not listed in [known] comes back as
         * Unknown.
         */
        fun fromRaw(raw: String): SubscriptionTypeId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
