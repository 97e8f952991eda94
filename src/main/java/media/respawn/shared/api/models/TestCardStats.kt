/*
 * Serializable value holding an integer score, an integer comment count and a list of
 * PostReactionCount entries.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestCardStats(val score: Int, val comments: Int, val reactions: List<PostReactionCount>)
