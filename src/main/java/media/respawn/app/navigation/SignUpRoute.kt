/*
 * Serializable auth-flow route encoded as "sign-up", with no arguments.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("sign-up")
data object SignUpRoute : AuthFlowRoute
