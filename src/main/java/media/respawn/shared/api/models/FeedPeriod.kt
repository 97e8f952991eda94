package media.respawn.shared.api.models

/**
 * Период ленты.
 *
 * [value] — строковое значение периода; его же возвращает [toString],
 * а [Companion.fromValue] ищет период по нему.
 */
enum class FeedPeriod(val value: String) {
    TODAY("today"),
    WEEK("week"),
    MONTH("month"),
    ALL("all");

    /**
     * String templates give the raw value, for example "week".
     */
    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns null for any unknown or differently cased string, such as "Today".
         */
        fun fromValue(value: String): FeedPeriod? = mapping[value]
    }
}
