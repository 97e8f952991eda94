/*
 * Gathers what the test editor shows into one immutable snapshot: the editor state, the document
 * and its display, image uploads keyed by slot, categories, and optional delete, refused-edit and
 * autopost feedback, with two flags derived from these.
 */
package media.respawn.app.ui.editor.test

import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.onItsWay
import media.respawn.shared.authoring.AutopostState
import media.respawn.shared.authoring.test.TestDisplay
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditOutcome
import media.respawn.shared.authoring.test.TestEditorState

data class TestEditorView(
    val state: TestEditorState,
    val document: TestDocument,
    val display: TestDisplay,
    val uploads: Map<TestImageSlot, ImageUpload>,
    val categories: CategoriesState,
    val deleteProblem: DeleteProblem? = null,
    val refusedEdit: TestEditOutcome? = null,
    /** How this editor's autopost is doing, if there is one. */
    val autopost: AutopostState? = null,
) {
    /**
     * Read from state.canEdit on each access, so it always matches the wrapped state.
     */
    val editable: Boolean get() = state.canEdit
    /**
     * True while any upload reports onItsWay; an empty uploads map gives false.
     */
    val uploading: Boolean get() = uploads.values.any { it.onItsWay }
}
