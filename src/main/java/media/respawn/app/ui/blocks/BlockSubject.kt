package media.respawn.app.ui.blocks

/** Who a block is aimed at. */
data class BlockSubject(
    val userId: String,
    val name: String,
    val username: String,
)
