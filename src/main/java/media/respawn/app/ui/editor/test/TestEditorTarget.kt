package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.TestType

/** The three ways the test editor can be opened. */
sealed interface TestEditorTarget {
    /** Re-open a test by id. */
    data class Test(val testId: String) : TestEditorTarget

    /** Open a fresh test of the given [type]. */
    data class New(val type: TestType) : TestEditorTarget

    /** Resume a local draft by its store id. */
    data class Draft(val localId: String) : TestEditorTarget
}
