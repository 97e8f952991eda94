/*
 * Maps subscription kinds to wire strings that toString returns and fromValue reverses.
 */
package media.respawn.shared.api.models

enum class SubscriptionType(val value: String) {
    AUTHOR("author"),
    GAME("game"),
    TAG("tag"),
    CATEGORY("category");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy(SubscriptionType::value)

        /**
         * Unknown or differently cased strings yield null.
         */
        fun fromValue(value: String): SubscriptionType? = mapping[value]
    }
}
