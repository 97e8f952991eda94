/*
 * Renders the query at a given index of items as a RecentQueryRow, binding that query to the click
 * and remove callbacks. The index must lie within items, otherwise the list lookup throws.
 */
package media.respawn.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SuggestionsItemContent(
    private val items: List<String>,
    private val onRecent: (String) -> Unit,
    private val onForgetRecent: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val q = items[index]
        RecentQueryRow(
            query = q,
            onClick = { onRecent(q) },
            onRemove = { onForgetRecent(q) },
        )
    }
}
