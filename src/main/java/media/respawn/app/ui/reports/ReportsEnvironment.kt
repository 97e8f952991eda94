package media.respawn.app.ui.reports

import kotlinx.coroutines.flow.StateFlow

import media.respawn.app.ui.blocks.BlocksEnvironment
import media.respawn.shared.reports.Reports

/**
 * What the report sheet reaches: the reports API, the blocks environment, and who is reporting,
 * taken from the blocks environment's reader.
 */
class ReportsEnvironment(
    val reports: Reports,
    val blocks: BlocksEnvironment,
) {
    /**
     * A getter with no backing field, so the reporter is always the blocks environment's current
     * reader flow.
     */
    val reporter: StateFlow<Reporter> get() = blocks.reader
}
