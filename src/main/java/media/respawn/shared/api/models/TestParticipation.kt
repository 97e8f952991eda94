/*
 * Serializable data linking a test id to a score, reaction counts and viewer.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestParticipation(
    val testId: String,
    val score: Int,
    val reactions: List<PostReactionCount>,
    val viewer: TestCardViewer,
)
