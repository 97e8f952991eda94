package media.respawn.shared.comments

import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.paging.PagedListState

/**
 * What the sticker picker shows — its current [query] and [category] filter, and the results for
 * that filter.
 */
data class GifPickerState(
    val query: String,
    val category: GifStickerCategory?,
    val list: PagedListState<GifSticker>,
)
