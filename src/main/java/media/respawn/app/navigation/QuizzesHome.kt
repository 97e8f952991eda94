/*
 * Serializable tab root route encoded as "quizzes", with no arguments.
 */
package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("quizzes")
data object QuizzesHome : TabRootRoute
