/*
 * Groups editor destinations as a sealed, serializable kind of detail route.
 */
package media.respawn.app.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface EditorRoute : DetailRoute
