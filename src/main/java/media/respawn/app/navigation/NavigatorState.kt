package media.respawn.app.navigation

import kotlinx.serialization.Serializable

/**
 * The whole navigation of the app: the current tab and the stack of every tab. It names no UI
 * type and imports no navigation library.
 */
@Serializable
public data class NavigatorState(
    val currentTab: TopLevelTab,
    val stacks: List<TabStack>,
)
