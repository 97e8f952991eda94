package media.respawn.app.ui.feed

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry

/**
 * A second [FeedEntry.Post.post] opener: takes the post from [entry], which must be a
 * [FeedEntry.Post], and invokes [onOpenPost] with it.
 */
private class PostEntryAltOpen(
    private val onOpenPost: (PostCard) -> Unit,
    private val entry: FeedEntry,
) : () -> Unit {
    override operator fun invoke() {
        // Same cast as PostEntryOpen; a non-Post entry throws ClassCastException only when this is
        // invoked.
        onOpenPost((entry as FeedEntry.Post).post)
    }
}
