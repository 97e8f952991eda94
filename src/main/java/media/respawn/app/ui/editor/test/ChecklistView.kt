package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ReadinessIssue

/**
 * The checklist: the [ready] groups plus the model's readiness [issues];
 * [total] is the number of all checklist groups.
 */
data class ChecklistView(
    val ready: List<ChecklistGroup>,
    val issues: List<ReadinessIssue>,
) {
    /**
     * Fixed at 3 whatever ready holds; with two groups ready the view reads 2 of 3.
     */
    val total: Int get() = ChecklistGroup.entries.size
}
