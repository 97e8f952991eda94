/*
 * Tells email verification apart from password reset; each value serializes as its SerialName
 * string.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EmailPurpose {
    @SerialName("verification")
    Verification,

    @SerialName("password-reset")
    PasswordReset,
}
