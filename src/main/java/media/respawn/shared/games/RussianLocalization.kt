package media.respawn.shared.games

/**
 * Classified Russian-localization flag — see [known]/[fromRaw]. [Unknown] keeps any
 * raw value this build doesn't recognise.
 */
sealed interface RussianLocalization {
    val raw: String

    data object Subtitles : RussianLocalization {
        override val raw = "subtitles"
    }

    data object Voice : RussianLocalization {
        override val raw = "voice"
    }

    data class Unknown(override val raw: String) : RussianLocalization

    companion object {
        val known: List<RussianLocalization> = listOf(Voice, Subtitles)

        /**
         * Matching is exact and case-sensitive. An unrecognised value becomes Unknown instead of
         * failing, so its raw string is kept.
         */
        fun fromRaw(raw: String): RussianLocalization = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
