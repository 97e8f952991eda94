package media.respawn.app.navigation

import kotlinx.serialization.Serializable

/**
 * The routes of the authentication flow.
 */
@Serializable
sealed interface AuthFlowRoute : DetailRoute
