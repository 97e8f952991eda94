/*
 * Lists the surfaces where a post engagement happens; each entry keeps its wire string, so
 * serialization, toString and reverse lookup all agree.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class PostEngagementEventSurface(val value: kotlin.String) {
    @SerialName(value = "home_feed")
    HOME_FEED("home_feed"),
    @SerialName(value = "article_infinite")
    ARTICLE_INFINITE("article_infinite"),
    ;

    override fun toString(): kotlin.String = value

    companion object {
        private val mapping = PostEngagementEventSurface.entries.associateBy { it.value }
        /**
         * Returns null for an unknown string such as "profile" rather than throwing.
         */
        fun fromValue(value: kotlin.String): PostEngagementEventSurface? = mapping[value]
    }
}
