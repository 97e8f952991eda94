/*
 * Wraps LatestCommentsRepository as a no-argument callback that calls refresh on every invocation.
 */
package media.respawn.app.di

import media.respawn.shared.comments.LatestCommentsRepository

internal class LatestCommentsRefresh(
    private val receiver: LatestCommentsRepository,
) : () -> Unit {
    override fun invoke() = receiver.refresh()
}
