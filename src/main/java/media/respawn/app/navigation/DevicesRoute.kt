/*
 * Single-instance detail route with no arguments, serialized under the name "devices".
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("devices")
data object DevicesRoute : DetailRoute
