/*
 * Serializable email and password pair, both kept as plain strings with no checks in this class.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInRequest(
    val email: String,
    val password: String
)
