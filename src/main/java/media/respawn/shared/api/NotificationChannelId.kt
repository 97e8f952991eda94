package media.respawn.shared.api

/**
 * Known [NotificationChannelId] values.
 */
sealed interface NotificationChannelId {
    /**
     * Raw notification channel value.
     */
    val raw: String

    /**
     * Email.
     */
    data object Email : NotificationChannelId {
        /**
         * Lowercase, and matched exactly by fromRaw.
         */
        override val raw: String = "email"
    }

    /**
     * Telegram.
     */
    data object Telegram : NotificationChannelId {
        override val raw: String = "telegram"
    }

    /**
     * Push.
     */
    data object Push : NotificationChannelId {
        override val raw: String = "push"
    }

    /**
     * Unknown channel.
     */
    data class Unknown(
        override val raw: String,
    ) : NotificationChannelId

    /**
     * Unknown("email") does not equal Email. Only fromRaw maps a known raw to its object, so
     * equality checks depend on values built through it.
     */
    companion object {
        /**
         * Returns a list of all known [NotificationChannelId] IDs.
         */
        val known: List<NotificationChannelId> = listOf(Email, Telegram, Push)

        /**
         * Known ID with the given raw value, or [Unknown].
         */
        fun fromRaw(raw: String): NotificationChannelId =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
