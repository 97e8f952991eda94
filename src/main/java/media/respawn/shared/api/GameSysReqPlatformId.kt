package media.respawn.shared.api

/**
 * Known [GameSysReqPlatformId] values.
 */
sealed interface GameSysReqPlatformId {
    /**
     * Raw [GameSysReqPlatform.platform] value.
     */
    val raw: String

    /**
     * Windows.
     */
    data object Windows : GameSysReqPlatformId {
        override val raw: String = "windows"
    }

    /**
     * MacOs.
     */
    data object MacOs : GameSysReqPlatformId {
        /**
         * Lowercase with an underscore; fromRaw matches exactly, so "macos" or "MacOS" yields
         * Unknown.
         */
        override val raw: String = "mac_os"
    }

    /**
     * Linux.
     */
    data object Linux : GameSysReqPlatformId {
        override val raw: String = "linux"
    }

    /**
     * Unknown platform.
     */
    data class Unknown(
        override val raw: String,
    ) : GameSysReqPlatformId

    /**
     * fromRaw never throws: an unmatched value is kept in Unknown, so raw still returns the
     * original text.
     */
    companion object {
        /**
         * Returns a list of all known [GameSysReqPlatformId] IDs.
         */
        val known: List<GameSysReqPlatformId> = listOf(
            Windows,
            MacOs,
            Linux,
        )

        /**
         * Known ID with the given raw value, or [Unknown].
         */
        fun fromRaw(raw: String): GameSysReqPlatformId =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
