/*
 * Serializable request body carrying an OAuth authorization code with its verifier and state.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class OAuthExchangeRequest(
    public val code: String,
    public val codeVerifier: String,
    public val state: String,
)
