/*
 * Serializable sign-up result holding a single status string, kept as plain text with no checking.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SignUpResult(
    val status: String,
)
