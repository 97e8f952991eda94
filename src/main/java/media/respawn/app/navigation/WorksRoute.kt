/*
 * Detail route with no arguments, serialized as the single object "works".
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("works")
data object WorksRoute : DetailRoute
