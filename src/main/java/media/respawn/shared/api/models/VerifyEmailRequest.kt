/*
 * Serializable request body that carries one token string for email verification.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class VerifyEmailRequest(val token: String)
