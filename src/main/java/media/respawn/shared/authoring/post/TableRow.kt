package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/** A table row. Header rows are identified by their cells. */
@Serializable
public data class TableRow(
    val id: NodeId,
    val cells: List<TableCell>,
)
