package media.respawn.app.ui.article.blocks

/** The layout grid for a table with its placed cells. */
internal data class TableGrid(val rows: Int, val columns: Int, val cells: List<PlacedCell>)
