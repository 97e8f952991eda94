/*
 * Wraps DiscoveryEnvironment as a no-argument callback that forwards each call to onBlocksChanged.
 */
package media.respawn.app.di

import media.respawn.app.ui.search.DiscoveryEnvironment

internal class DiscoveryOnBlocksChanged(
    private val receiver: DiscoveryEnvironment,
) : () -> Unit {
    override fun invoke() = receiver.onBlocksChanged()
}
