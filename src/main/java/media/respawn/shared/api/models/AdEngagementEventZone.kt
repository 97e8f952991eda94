/*
 * Enumerates ad zones, and its single constant uses "branding_desktop" as its serial name, value
 * and toString output.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * Values: BRANDING_DESKTOP
 */
public enum class AdEngagementEventZone(public val value: kotlin.String) {

    @SerialName(value = "branding_desktop") BRANDING_DESKTOP("branding_desktop");

    override fun toString(): kotlin.String = value

    public companion object {
        private val mapping = entries.associateBy(AdEngagementEventZone::value)
        /**
         * Returns null for any string other than "branding_desktop", including other casings of
         * it.
         */
        public fun fromValue(value: kotlin.String): AdEngagementEventZone? = mapping[value]
    }
}
