package media.respawn.shared.api

/**
 * Values for `VideoEmbedBlock.platform`. Unknown platforms surface
 * as [Unknown], keeping the raw string.
 */
public sealed interface VideoPlatformId {
    /**
     * Lowercase wire value. Matching is exact, so "YouTube" becomes Unknown("YouTube").
     */
    public val raw: String

    public data object Youtube : VideoPlatformId {
        override val raw: String = "youtube"
    }

    public data object Rutube : VideoPlatformId {
        override val raw: String = "rutube"
    }

    public data object Vk : VideoPlatformId {
        override val raw: String = "vk"
    }

    public data object Twitter : VideoPlatformId {
        override val raw: String = "twitter"
    }

    public data object Twitch : VideoPlatformId {
        override val raw: String = "twitch"
    }

    public data object Reddit : VideoPlatformId {
        override val raw: String = "reddit"
    }

    public data object Telegram : VideoPlatformId {
        override val raw: String = "telegram"
    }

    /**
     * Data class equality is by raw, so two Unknown values holding the same string are equal.
     */
    public data class Unknown(override val raw: String) : VideoPlatformId

    /**
     * fromRaw only returns objects listed in known. A platform object left out here never comes
     * back from it; its string maps to Unknown instead.
     */
    public companion object {
        /** Known platforms in declaration order. */
        public val known: List<VideoPlatformId> = listOf(
            Youtube,
            Rutube,
            Vk,
            Twitter,
            Twitch,
            Reddit,
            Telegram,
        )

        /** Resolve a raw string to a typed value; unknown values map to [Unknown]. */
        public fun fromRaw(raw: String): VideoPlatformId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
