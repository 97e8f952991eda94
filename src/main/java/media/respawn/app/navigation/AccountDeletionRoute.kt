/*
 * A DetailRoute without arguments, serialized under the name account-deletion.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * As a data object it needs no fields to encode.
 */
@Serializable
@SerialName("account-deletion")
data object AccountDeletionRoute : DetailRoute
