/*
 * Serializable auth-flow route "reset-password" carrying a reset token, which must not be blank.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("reset-password")
data class ResetPasswordRoute(
    /**
     * The password-reset token. Redacted in [toString].
     */
    val token: String,
) : AuthFlowRoute {
    init {
        require(token.isNotBlank()) { "Reset token must not be blank" }
    }

    /**
     * Replaces the generated data-class text so that logging this route hides the token.
     */
    override fun toString(): String = "ResetPasswordRoute(token=<redacted>)"
}
