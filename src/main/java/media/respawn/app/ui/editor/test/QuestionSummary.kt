package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ReadinessIssue

/** A question's summary: ready with its counts, or a problem. */
sealed interface QuestionSummary {
    /**
     * correct is nullable, so a Ready summary may have no correct count.
     */
    data class Ready(val options: Int, val correct: Int?) : QuestionSummary
    data class Problem(val issue: ReadinessIssue) : QuestionSummary
}
