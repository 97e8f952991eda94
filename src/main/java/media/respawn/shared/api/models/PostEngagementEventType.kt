/*
 * Lists the kinds of post engagement, each keeping the same string for serialization, toString and
 * fromValue lookup.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class PostEngagementEventType(val value: kotlin.String) {
    @SerialName(value = "impression")
    IMPRESSION("impression"),
    @SerialName(value = "click")
    CLICK("click"),
    @SerialName(value = "expansion")
    EXPANSION("expansion"),
    ;

    /**
     * Yields the wire string, so string templates print "click" rather than CLICK.
     */
    override fun toString(): kotlin.String = value

    companion object {
        private val mapping = PostEngagementEventType.entries.associateBy { it.value }
        fun fromValue(value: kotlin.String): PostEngagementEventType? = mapping[value]
    }
}
