package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

public enum class OAuthStartRequestPurpose(public val value: kotlin.String) {

    @SerialName(value = "sign-in")
    SIGN_IN("sign-in"),

    @SerialName(value = "reauth")
    REAUTH("reauth");

    /**
     * Override [toString] to return the API value instead of the enum variable name.
     */
    override fun toString(): kotlin.String = value

    public companion object {
        /**
         * Lookup is an exact, case-sensitive match: "SIGN_IN" returns null.
         */
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns the [OAuthStartRequestPurpose] with the given API [value], null otherwise.
         */
        public fun fromValue(value: kotlin.String): OAuthStartRequestPurpose? = mapping[value]
    }
}
