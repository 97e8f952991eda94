package media.respawn.app.ui.feed

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry

/**
 * Takes the [FeedEntry.Hero.post] from [entry], which must be a [FeedEntry.Hero], and
 * invokes [onOpenPost] with it.
 */
private class HeroEntryOpen(
    private val onOpenPost: (PostCard) -> Unit,
    private val entry: FeedEntry,
) : () -> Unit {
    override operator fun invoke() {
        // The cast throws ClassCastException when entry is not a Hero, so callers must match
        // types.
        onOpenPost((entry as FeedEntry.Hero).post)
    }
}
