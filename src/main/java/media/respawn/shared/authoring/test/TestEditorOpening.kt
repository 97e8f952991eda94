package media.respawn.shared.authoring.test

import media.respawn.shared.net.ApiResult

/**
 * The result of opening a test editor.
 *
 * @property Opened The test was read and its editor is open.
 * @property Missing There is no such test.
 * @property Locked The test can no longer be edited.
 * @property UnsupportedFormat The stored test is a format this build cannot interpret.
 * @property Failed Opening failed; carries the failure.
 */
sealed interface TestEditorOpening {
    data class Opened(val session: TestEditorSession) : TestEditorOpening
    data object Missing : TestEditorOpening
    /**
     * The test exists, unlike Missing, but editing is closed.
     */
    data object Locked : TestEditorOpening
    /**
     * Keeps the stored format number so it can be reported.
     */
    data class UnsupportedFormat(val format: Int) : TestEditorOpening
    data class Failed(val failure: ApiResult.Failure) : TestEditorOpening
}
