package media.respawn.app.navigation

import kotlinx.serialization.Serializable

/**
 * The back stack of [routes] kept for a single top-level [tab].
 */
@Serializable
data class TabStack(
    val tab: TopLevelTab,
    val routes: List<AppRoute>,
)
