/*
 * Wraps CommentsEnvironment as a no-argument callback that forwards each call to onSessionChanged.
 */
package media.respawn.app.di

import media.respawn.app.ui.comments.CommentsEnvironment

internal class CommentsOnSessionChanged(
    private val receiver: CommentsEnvironment,
) : () -> Unit {
    override fun invoke() = receiver.onSessionChanged()
}
