package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** OAuth sign-in step of the auth flow for the given [provider]. */
@Serializable
@SerialName("oauth-sign-in")
public data class OAuthSignInRoute(val provider: String) : AuthFlowRoute
