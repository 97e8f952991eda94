/*
 * Implements BlockSource over a BlocksApi factory, so the container's lazy blocksApi, and
 * apiClient with it, are built only at the first block call.
 */
package media.respawn.app.di

import media.respawn.shared.blocks.BlockSource
import media.respawn.shared.blocks.BlocksApi

// Resolves the API lazily on every call.
internal class DeferredBlockSource(private val api: () -> BlocksApi) : BlockSource {
    override suspend fun list(cursor: String?) = api().list(cursor)
    override suspend fun block(userId: String) = api().block(userId)
    override suspend fun unblock(userId: String) = api().unblock(userId)
}
