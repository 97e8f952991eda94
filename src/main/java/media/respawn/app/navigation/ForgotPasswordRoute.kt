package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Start of password reset; email confirmation.
 *
 * @param email The user's account email.
 */
@Serializable
@SerialName("forgot-password")
data class ForgotPasswordRoute(val email: String) : AuthFlowRoute
