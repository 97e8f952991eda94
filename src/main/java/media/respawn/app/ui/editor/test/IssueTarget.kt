package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ElementKey

/** Where an issue leads: a question by key, or an editor tab. */
sealed interface IssueTarget {
    /**
     * A question is reached by its ElementKey; Tab names a TestEditorTab instead.
     */
    data class Question(val question: ElementKey) : IssueTarget
    data class Tab(val tab: TestEditorTab) : IssueTarget
}
