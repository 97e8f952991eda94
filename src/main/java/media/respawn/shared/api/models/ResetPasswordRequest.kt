/*
 * Serializable pair of a reset token and the new password.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val token: String,
    val newPassword: String,
)
