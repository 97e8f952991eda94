package media.respawn.shared.api

/**
 * Known [GameTrailerPlatformId] values.
 */
sealed interface GameTrailerPlatformId {
    /**
     * Raw [GameTrailer.platform] value.
     */
    val raw: String

    /**
     * Youtube.
     */
    data object Youtube : GameTrailerPlatformId {
        /**
         * Compared exactly, so "YouTube" maps to Unknown.
         */
        override val raw: String = "youtube"
    }

    /**
     * Rutube.
     */
    data object Rutube : GameTrailerPlatformId {
        override val raw: String = "rutube"
    }

    /**
     * Unknown platform.
     */
    data class Unknown(
        override val raw: String,
    ) : GameTrailerPlatformId

    /**
     * Order here does not change fromRaw while raw values are distinct; a duplicated raw would
     * resolve to the earlier entry.
     */
    companion object {
        /**
         * Returns a list of all known [GameTrailerPlatformId] IDs.
         */
        val known: List<GameTrailerPlatformId> = listOf(
            Rutube,
            Youtube,
        )

        /**
         * Known ID with the given raw value, or [Unknown].
         */
        fun fromRaw(raw: String): GameTrailerPlatformId =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
