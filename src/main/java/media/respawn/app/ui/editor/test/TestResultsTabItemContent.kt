/*
 * Renders one entry of a lazy result list by fetching the result at position i and passing it, the
 * position, the shared view and the actions to ResultCard.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import media.respawn.shared.authoring.test.ResultItem

class TestResultsTabItemContent(
    private val items: List<ResultItem>,
    private val view: TestEditorView,
    private val actions: TestEditorActions,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val result = items[i]
        // The index stays zero-based here.
        val index = i
        media.respawn.app.ui.editor.test.ResultCard(
            view = view,
            index = index,
            item = result,
            actions = actions,
        )
    }
}
