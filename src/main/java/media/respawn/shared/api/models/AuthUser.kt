/*
 * Serializable user record with an id, an email and its verification flag, a username, a role
 * string, and a name that alone may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class AuthUser(
    val id: String,
    val email: String,
    val emailVerified: Boolean,
    val name: String?,
    val username: String,
    val role: String,
){}
