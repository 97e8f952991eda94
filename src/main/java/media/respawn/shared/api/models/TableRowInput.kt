/*
 * Serializable input for one table row, holding its cells in list order.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TableRowInput(
    val cells: List<TableCellInput>
)
