/*
 * Kotlinx-serializable table row whose cells are kept as an ordered list.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TableRow(
    val cells: List<TableCell>
)
