package media.respawn.app.ui.feed

import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.feed.FeedEntry

/** Takes the [FeedEntry.Test.slot] from [entry] and invokes [onOpenTest] with it. */
private class TestEntryOpen(
    private val onOpenTest: (FeedTestSlot) -> Unit,
    private val entry: FeedEntry,
) : () -> Unit {
    override operator fun invoke() {
        // entry must be a FeedEntry.Test; otherwise this cast throws ClassCastException.
        onOpenTest((entry as FeedEntry.Test).slot)
    }
}
