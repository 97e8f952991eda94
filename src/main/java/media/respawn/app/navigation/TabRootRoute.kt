package media.respawn.app.navigation

import kotlinx.serialization.Serializable

/** The root route of a top-level tab. */
@Serializable
sealed interface TabRootRoute : AppRoute
