package media.respawn.app.navigation

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * A destination the app can navigate to; serializable so the back stack can be saved and restored.
 */
@Serializable
sealed interface AppRoute : NavKey
