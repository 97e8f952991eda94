/*
 * Serializable detail route encoded as "search", with no arguments.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("search")
data object SearchRoute : DetailRoute
