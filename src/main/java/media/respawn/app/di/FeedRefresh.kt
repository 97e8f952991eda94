/*
 * Wraps FeedRepository as a no-argument callback that calls refresh on each invocation.
 */
package media.respawn.app.di

import media.respawn.shared.feed.FeedRepository

internal class FeedRefresh(
    private val receiver: FeedRepository,
) : () -> Unit {
    override fun invoke() = receiver.refresh()
}
