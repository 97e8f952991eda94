package media.respawn.app.ui.editor.publish

import media.respawn.shared.authoring.post.LiveDraftOutcome

/**
 * The result of an explicit apply or discard of the live draft,
 * shown as a notice.
 */
data class LiveNotice(
    val action: LiveAction,
    val outcome: LiveDraftOutcome,
)
