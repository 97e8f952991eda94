/*
 * Root route of the feed tab: one serializable object, tagged feed.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("feed")
data object FeedHome : TabRootRoute
