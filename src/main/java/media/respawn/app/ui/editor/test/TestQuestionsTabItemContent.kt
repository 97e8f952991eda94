/*
 * Renders one entry of a lazy question list: it fetches the question at position i, derives its
 * summary from the document and checklist, and gives QuestionRow callbacks that open or move that
 * question by its key.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import media.respawn.shared.authoring.test.QuestionItem
import media.respawn.shared.authoring.test.TestDocument

class TestQuestionsTabItemContent(
    private val items: List<QuestionItem>,
    private val document: TestDocument,
    private val checklist: List<ChecklistEntry>,
    private val view: TestEditorView,
    private val actions: TestEditorActions,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val q = items[i]
        val index = i
        // Total counts the document's questions, not this item list.
        val total = document.questions.size
        val state = questionSummaryOf(document, q.key, checklist)
        val editable = view.editable
        // Keyed on actions and question, so the callbacks are rebuilt only when either changes.
        val onOpen = remember(actions, q) { { actions.openQuestion(q.key) } }
        val onReorder = remember(actions, q) {
            { targetIndex: Int ->
                actions.edit { it.moveQuestion(q.key, targetIndex) }
            }
        }
        // The number is one-based, so position 0 shows as 1.
        media.respawn.app.ui.editor.test.QuestionRow(
            number = index + 1,
            count = total,
            question = q,
            summary = state,
            editable = editable,
            onOpen = onOpen,
            onMove = onReorder,
        )
    }
}
