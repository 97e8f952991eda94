package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Shown once the account has been deleted. [cleanupFailed] tells whether the cleanup that
 * followed the deletion failed.
 */
@Serializable
@SerialName("account-deleted")
data class AccountDeletedRoute(val cleanupFailed: Boolean) : DetailRoute
