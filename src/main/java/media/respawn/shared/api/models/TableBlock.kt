/*
 * Table content block, serialized under the type name "table" as a Block.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("table")
data class TableBlock(
    val rows:List<TableRow>
) : Block
