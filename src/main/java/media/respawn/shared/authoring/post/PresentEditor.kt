package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPresenceEditor

/** One present editor, with whether it belongs to the current account. */
data class PresentEditor(
    val editor: EditorPresenceEditor,
    /** Whether this editor is the current account, judged by user id. */
    val self: Boolean,
)
