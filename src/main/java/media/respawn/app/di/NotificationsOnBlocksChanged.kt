/*
 * Wraps NotificationsEnvironment as a no-argument callback that forwards each call to
 * onBlocksChanged.
 */
package media.respawn.app.di

import media.respawn.app.ui.notifications.NotificationsEnvironment

internal class NotificationsOnBlocksChanged(
    private val receiver: NotificationsEnvironment,
) : () -> Unit {
    override fun invoke() = receiver.onBlocksChanged()
}
