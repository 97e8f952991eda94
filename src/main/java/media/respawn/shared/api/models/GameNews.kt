/*
 * Serializable news result pairing a list of PostCard items with a total count that is decoded
 * separately from the list's size.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameNews(
    val total: Int,
    val items: List<PostCard>
)
