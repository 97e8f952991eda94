package media.respawn.app.ui.feed

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Calls [onShown] with the key of every visible item that is at least half inside the viewport,
 * each time that set of keys changes.
 */
@Composable
public fun ReportShownItems(
    state: LazyListState,
    onShown: (Any) -> Unit,
) {
    // Read through rememberUpdatedState so a new onShown doesn't restart the effect.
    val report = rememberUpdatedState(onShown)
    LaunchedEffect(state) {
        // Every key in a changed set is reported again, not only the newly shown ones.
        snapshotFlow { shownKeys(state.layoutInfo) }
            .distinctUntilChanged()
            .collect { keys -> keys.forEach { report.value(it) } }
    }
}

internal fun shownKeys(info: LazyListLayoutInfo): Set<Any> =
    info.visibleItemsInfo
        .filter { item ->
            // Zero-size items are skipped; "half" is judged against the item's own size.
            if (item.size <= 0) {
                // This also keeps the division below from dividing by a zero size.
                return@filter false
            }
            // Clip to the viewport: offset -30, size 100, viewport start 0 keeps 70 of 100, so 0.7
            // counts.
            val top = maxOf(item.offset, info.viewportStartOffset)
            val bottom = minOf(item.offset + item.size, info.viewportEndOffset)
            (bottom - top).toFloat() / item.size >= 0.5f
        }.mapTo(mutableSetOf()) { it.key }
