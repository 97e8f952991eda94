package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.ReadOnlyReason

/** Why the test is shown read-only. */
sealed interface ReadOnlyNotice {
    /**
     * Holds a list of ReadOnlyReason values; nothing here rules out an empty list.
     */
    data class Unsupported(val reasons: List<ReadOnlyReason>) : ReadOnlyNotice

    /** The user is not allowed to edit. */
    data object NotAllowed : ReadOnlyNotice
}
