/*
 * Asks the picker to load more stickers when a true value arrives and the paged list still reports
 * more to load; false values do nothing.
 */
package media.respawn.app.ui.comments

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.paging.PagedListState

internal class GifGridLoadMoreCollector<T>(private val list: PagedListState<GifSticker>, private val actions: GifPickerActions) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && list.canLoadMore) actions.onLoadMore()
    }
}
