package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import media.respawn.shared.blocks.BlockChange

// Tells the reader surfaces about every block change, on the main thread.
internal class BlockChangeCollector(
    private val readerReloads: ReaderReloads,
) : FlowCollector<BlockChange> {
    override suspend fun emit(value: BlockChange) {
        // The change value itself is ignored: each emission causes one reload, and emit suspends
        // until the main-thread call returns.
        withContext(Dispatchers.Main) {
            readerReloads.onBlocksChanged()
        }
    }
}
