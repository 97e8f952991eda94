/*
 * Enumerates the kinds of ad engagement, and each constant's SerialName matches its value, so the
 * JSON form, toString and fromValue share one string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * Values: RENDER,CLICK,FALLBACK,UNFILLED
 */
public enum class AdEngagementEventType(public val value: kotlin.String) {

    @SerialName(value = "render") RENDER("render"),

    @SerialName(value = "click") CLICK("click"),

    @SerialName(value = "fallback") FALLBACK("fallback"),

    @SerialName(value = "unfilled") UNFILLED("unfilled");

    /**
     * Prints the wire string, so CLICK prints as "click".
     */
    override fun toString(): kotlin.String = value

    public companion object {
        private val mapping = entries.associateBy(AdEngagementEventType::value)
        /**
         * The lookup is case-sensitive, and any unknown string gives null.
         */
        public fun fromValue(value: kotlin.String): AdEngagementEventType? = mapping[value]
    }
}
