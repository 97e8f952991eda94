package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.Caret

/** A pending insertion from the toolbar's add button, holding the caret [at] from when it was pressed. */
data class AddRequest(val at: Caret?)
