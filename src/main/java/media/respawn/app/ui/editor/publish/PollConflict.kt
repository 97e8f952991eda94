package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorPoll

/**
 * A poll write conflict, carrying the site's poll; null when there is none.
 */
data class PollConflict(val site: EditorPoll?)
