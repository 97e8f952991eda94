/*
 * Serializable result that wraps an AuthResult, which may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class VerifyEmailResult(val auth: AuthResult?)
