package media.respawn.app.ui.article.blocks

/** The space a block asks for above and below itself. */
internal data class BlockMargins(val top: Float, val bottom: Float)
