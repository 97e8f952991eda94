package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The subscriptions screen, opened as a [DetailRoute]. */
@Serializable
@SerialName("subscriptions")
data object SubscriptionsRoute : DetailRoute
