/*
 * Serializable value holding the authorization URL and the callback URL together.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class OAuthStartResult(
    val authorizationUrl: String,
    val callbackUrl: String
)
