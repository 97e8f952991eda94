/*
 * Wraps FeedRepository as a Boolean callback that forwards each value to reloadForReader.
 */
package media.respawn.app.di

import media.respawn.shared.feed.FeedRepository

internal class FeedReloadForReader(
    private val receiver: FeedRepository,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = receiver.reloadForReader(value)
}
