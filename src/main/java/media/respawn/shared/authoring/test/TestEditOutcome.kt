package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.DraftEdit

/**
 * The result of an edit offered to the open test.
 *
 * @property Saved The edit was saved.
 * @property Refused The edit was refused; carries the refused [DraftEdit].
 * @property NotEditable The open test cannot take the edit.
 */
sealed interface TestEditOutcome {
    data object Saved : TestEditOutcome
    /**
     * Unlike NotEditable, this carries the turned-down edit, so the caller still has the edit it
     * offered.
     */
    data class Refused(val edit: DraftEdit) : TestEditOutcome
    data object NotEditable : TestEditOutcome
}
