/*
 * Serializable result pairing a username with its availability, a nullable reason and
 * UsernameRules.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class UsernameCheck(
    val username: String,
    val available: Boolean,
    val reason: String?,
    val rules: UsernameRules,
)
