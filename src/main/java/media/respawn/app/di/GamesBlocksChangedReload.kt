/*
 * Adapts GamesEnvironment.onBlocksChanged to a () -> Unit callback for the container's
 * readerReloads.
 */
package media.respawn.app.di

import media.respawn.app.ui.games.GamesEnvironment

internal class GamesBlocksChangedReload(
    private val receiver: GamesEnvironment,
) : () -> Unit {
    override fun invoke() = receiver.onBlocksChanged()
}
