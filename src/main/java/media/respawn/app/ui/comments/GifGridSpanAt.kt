/*
 * Turns a grid index into the span of the sticker at that position, handing the span scope through
 * so the span function can read the grid's line span limits.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import media.respawn.shared.api.models.GifSticker

class GifGridSpanAt(private val span: (LazyGridItemSpanScope, GifSticker) -> GridItemSpan, private val items: List<GifSticker>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
