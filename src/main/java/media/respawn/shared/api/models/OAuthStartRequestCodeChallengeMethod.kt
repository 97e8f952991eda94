package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * PKCE challenge method
 */
public enum class OAuthStartRequestCodeChallengeMethod(public val value: kotlin.String) {

    @SerialName(value = "S256")
    S256("S256");

    /**
     * Override [toString] to return the API value instead of the enum variable name.
     */
    override fun toString(): kotlin.String = value

    public companion object {
        /**
         * Any other string, such as "plain", makes fromValue return null.
         */
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns the [OAuthStartRequestCodeChallengeMethod] with the given API [value], null otherwise.
         */
        public fun fromValue(value: kotlin.String): OAuthStartRequestCodeChallengeMethod? = mapping[value]
    }
}
