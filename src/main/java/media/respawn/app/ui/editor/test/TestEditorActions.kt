package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.TestDocument

/**
 * The callbacks the test editor screen invokes: document edits, image slot handling, navigation
 * and the test's lifecycle actions.
 */
class TestEditorActions(
    val edit: (((TestDocument) -> TestDocument) -> Unit),
    val pickImage: (TestImageSlot) -> Unit,
    val removeImage: (TestImageSlot) -> Unit,
    val retryUpload: (TestImageSlot) -> Unit,
    val cancelUpload: (TestImageSlot) -> Unit,
    val uploadClock: () -> Long,
    val retryCategories: () -> Unit,
    val openQuestion: (ElementKey) -> Unit,
    val closeQuestion: () -> Unit,
    val selectTab: (TestEditorTab) -> Unit,
    val submit: () -> Unit,
    val retry: () -> Unit,
    val chooseVersion: () -> Unit,
    val openOnSite: () -> Unit,
    val close: () -> Unit,
    val showVersions: () -> Unit,
    val delete: () -> Unit,
    val retryDelete: () -> Unit,
    val dismissDeleteProblem: () -> Unit,
    val recreate: () -> Unit,
    val save: () -> Unit,
    val dismissCopy: () -> Unit,
    val dismissRefusedEdit: () -> Unit,
    /** Turns auto-posting for the open test on or off. */
    val setAutopost: (Boolean) -> Unit,
    val retryAutopost: () -> Unit,
)
