/*
 * Sealed, serializable branch of app routes, implemented by the comment thread and devices routes.
 */
package media.respawn.app.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface DetailRoute : AppRoute
