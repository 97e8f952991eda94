/*
 * Adapts ProfileEnvironment.onBlocksChanged to a () -> Unit callback for the container's
 * readerReloads.
 */
package media.respawn.app.di

import media.respawn.app.ui.profile.ProfileEnvironment

internal class ProfileBlocksChangedReload(private val receiver: ProfileEnvironment) : () -> Unit {
    override fun invoke() = receiver.onBlocksChanged()
}
