/*
 * A table block input, tagged "table" when serialized polymorphically as a BlockInput, holding its
 * rows.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("table")
data class TableBlockInput(
    val rows: List<TableRowInput>,
) : BlockInput
