/*
 * Argument-free singleton detail route, serialized under the "tags" name.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("tags")
data object TagListRoute : DetailRoute
