/*
 * Lists the supported video platforms, each holding the same wire string as its serial name, with
 * a lookup back from that string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

public enum class VideoPlatformInput(public val `value`: String) {
    @SerialName("youtube")
    YOUTUBE("youtube"),

    @SerialName("rutube")
    RUTUBE("rutube"),

    @SerialName("vk")
    VK("vk"),

    @SerialName("twitter")
    TWITTER("twitter"),

    @SerialName("twitch")
    TWITCH("twitch"),

    @SerialName("reddit")
    REDDIT("reddit"),

    @SerialName("telegram")
    TELEGRAM("telegram"),
    ;

    /**
     * Prints the wire string, so TWITCH prints as twitch.
     */
    override fun toString(): String = value

    public companion object {
        private val mapping: Map<String, VideoPlatformInput> = entries.associateBy(VideoPlatformInput::value)

        /**
         * Returns null for strings that are unknown or differently cased, such as YouTube.
         */
        public fun fromValue(`value`: String): VideoPlatformInput? = mapping[value]
    }
}
