package media.respawn.app.ui.blocks

import kotlinx.coroutines.flow.StateFlow

import media.respawn.app.ui.reports.Reporter
import media.respawn.shared.blocks.Blocks

/** The block store and the current reporter the blocks screens work with. */
class BlocksEnvironment(
    val blocks: Blocks,
    val reader: StateFlow<Reporter?>,
)
