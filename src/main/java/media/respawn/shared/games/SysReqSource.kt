package media.respawn.shared.games

/**
 * Where a game's system requirements came from — see [known]/[fromRaw].
 * [Unknown] keeps any raw value this build doesn't recognise.
 */
sealed interface SysReqSource {
    val raw: String

    data object Steam : SysReqSource {
        override val raw = "steam"
    }

    data object Rawg : SysReqSource {
        override val raw = "rawg"
    }

    data object Legacy : SysReqSource {
        override val raw = "legacy"
    }

    data object LegacyLlm : SysReqSource {
        override val raw = "legacy_llm"
    }

    data class Unknown(override val raw: String) : SysReqSource

    companion object {
        val known: List<SysReqSource> = listOf(Steam, Rawg, Legacy, LegacyLlm)

        /**
         * Exact, case-sensitive match against known. Anything else, including an empty string,
         * becomes Unknown carrying the original raw value, so raw still round-trips.
         */
        fun fromRaw(raw: String): SysReqSource = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
