/*
 * Pairs an AuthUser with a session id string as one immutable value.
 */
package media.respawn.shared.auth

import media.respawn.shared.api.models.AuthUser

data class Account(
    val user: AuthUser,
    val sessionId: String,
)
