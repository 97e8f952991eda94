/*
 * Renders the grid cell at an index as a GifCellView for the sticker at that position, wired to
 * the picker's onPick action.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import media.respawn.shared.api.models.GifSticker

class GifGridItemContent(private val items: List<GifSticker>, private val actions: GifPickerActions) :
    @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) { GifCellView(items[index], actions.onPick) }
}
