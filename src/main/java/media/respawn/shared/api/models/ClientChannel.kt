/*
 * Maps each distribution channel to its lowercase wire string and back, and toString returns that
 * wire string.
 */
package media.respawn.shared.api.models

enum class ClientChannel(val value: String) {
    RUSTORE("rustore"),
    PLAY("play"),
    SITE("site"),
    APPSTORE("appstore");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * The lookup is exact and case-sensitive, so "Play" returns null.
         */
        fun fromValue(value: String): ClientChannel? = mapping[value]
    }
}
