/*
 * Maps each client platform to its lowercase wire string and back, with toString returning that
 * string.
 */
package media.respawn.shared.api.models

enum class ClientPlatform(val value: String) {
    ANDROID("android"),
    IOS("ios"),
    WEB("web");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * An unknown or differently cased string, such as "iOS", returns null.
         */
        fun fromValue(value: String): ClientPlatform? = mapping[value]
    }
}
