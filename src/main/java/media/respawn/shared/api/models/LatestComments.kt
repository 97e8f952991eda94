/*
 * Serializable wrapper that holds LatestComment entries in an items list.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class LatestComments(
    val items: List<LatestComment>,
)
