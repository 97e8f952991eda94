/*
 * Wraps DiscoveryEnvironment as a Boolean callback that passes each received value unchanged to
 * onReaderChanged.
 */
package media.respawn.app.di

import media.respawn.app.ui.search.DiscoveryEnvironment

internal class DiscoveryOnReaderChanged(
    private val receiver: DiscoveryEnvironment,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = receiver.onReaderChanged(value)
}
