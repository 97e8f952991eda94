/*
 * Auth-flow route carrying an email verification token, serialized as "verify-email"; blank tokens
 * are rejected.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("verify-email")
data class VerifyEmailRoute(val token: String) : AuthFlowRoute {
    init {
        require(token.isNotBlank()) { "Verification token must not be blank" }
    }

    /**
     * Hides the token from any printed or logged string form.
     */
    override fun toString(): String = "VerifyEmailRoute(token=<redacted>)"
}
