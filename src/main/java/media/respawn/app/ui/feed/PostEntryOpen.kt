package media.respawn.app.ui.feed

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry

/**
 * Takes the [FeedEntry.Post.post] from [entry], which must be a [FeedEntry.Post], and
 * invokes [onOpenPost] with it.
 */
private class PostEntryOpen(
    private val onOpenPost: (PostCard) -> Unit,
    private val entry: FeedEntry,
) : () -> Unit {
    override operator fun invoke() {
        // Throws ClassCastException when invoked, not when constructed, if entry is not a
        // FeedEntry.Post.
        onOpenPost((entry as FeedEntry.Post).post)
    }
}
