package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.components.PostCard
import media.respawn.app.ui.components.PostHeroCard
import media.respawn.app.ui.components.PostRowCard
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.feed.FeedEntry

val RowCoverWidth = 96.dp

// Adds feed entries to a lazy list as hero, post, row and test cards; only the entry at
// firstPostIndex (counted from offset) is shown as a full post card.
private fun LazyListScope.entryItems(
    items: List<FeedEntry>,
    offset: Int,
    withHeader: Boolean,
    firstPostIndex: Int,
    onOpenPost: (media.respawn.shared.api.models.PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
) {
    // Keys must be unique across the whole lazy list, not just this slice, or Compose throws.
    // Using the entry class as contentType makes item reuse happen only between entries of the
    // same kind.
    itemsIndexed(
        items = items,
        key = { _, it -> it.key },
        contentType = { _, it -> it::class },
    ) { index, entry ->
        when (entry) {
            is FeedEntry.Hero -> PostHeroCard(
                item = postCardUi(entry.post, true),
                onClick = { onOpenPost(entry.post) },
                cover = cardCover(entry.post.cover, CARD_SLOT_WIDTH),
                modifier = Modifier.padding(top = if (withHeader) 0.dp else RespawnSpacing.s3),
            )
            is FeedEntry.Post -> {
                // offset turns the slice-local index into a position in the whole feed. For
                // example, offset 3 and index 2 give 5, so the entry is the full card only if
                // firstPostIndex is 5. With offset wrong, every slice could show its own full
                // card, or none would.
                val isFirstPost = offset + index == firstPostIndex
                val ui = postCardUi(entry.post)
                // The cover is requested at the width it is drawn: the full card slot for the
                // first post, RowCoverWidth for rows.
                val cover = cardCover(entry.post.cover, if (isFirstPost) CARD_SLOT_WIDTH else RowCoverWidth)
                if (isFirstPost) {
                    PostCard(
                        item = ui,
                        onClick = { onOpenPost(entry.post) },
                        cover = cover,
                    )
                } else {
                    PostRowCard(
                        item = ui,
                        onClick = { onOpenPost(entry.post) },
                        cover = cover,
                    )
                }
            }
            is FeedEntry.Test -> TestSlotCard(
                test = entry.slot.test,
                row = testRows.row(entry.slot.test.id, entry.slot.test.title, entry.slot.test.stats),
                onClick = { onOpenTest(entry.slot) },
            )
        }
    }
}
