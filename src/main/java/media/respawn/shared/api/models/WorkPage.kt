/*
 * Holds one serializable page of WorkItem entries plus an optional cursor string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class WorkPage(
    val items: List<WorkItem>,
    val nextCursor: String?,
)
