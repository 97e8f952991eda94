/*
 * Serializable sign-in options: a flag for whether a password exists, plus OAuth provider names as
 * plain strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class SignInMethods(
    val hasPassword: Boolean,
    val oauthProviders: List<String>
)
