/*
 * Enumerates the page surfaces where test engagement happens, each holding its wire string; the
 * serial names make JSON use that same string, toString returns it, and fromValue maps it back to
 * the entry.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

public enum class TestEngagementEventSurface(public val value: String) {
    @SerialName("home_featured")
    HOME_FEATURED("home_featured"),

    @SerialName("home_inline")
    HOME_INLINE("home_inline"),

    @SerialName("article_lead")
    ARTICLE_LEAD("article_lead"),

    @SerialName("article_inline")
    ARTICLE_INLINE("article_inline"),

    @SerialName("category_shelf")
    CATEGORY_SHELF("category_shelf"),

    @SerialName("category_inline")
    CATEGORY_INLINE("category_inline"),

    @SerialName("sidebar_hero")
    SIDEBAR_HERO("sidebar_hero"),

    @SerialName("sidebar_list")
    SIDEBAR_LIST("sidebar_list");

    override public fun toString(): String = value

    public companion object {
        /**
         * Built once from every entry, so a string not listed here, such as "home", makes
         * fromValue return null.
         */
        private val mapping: Map<String, TestEngagementEventSurface> = values().associateBy(TestEngagementEventSurface::value)
        public fun fromValue(value: String): TestEngagementEventSurface? = mapping[value]
    }
}
