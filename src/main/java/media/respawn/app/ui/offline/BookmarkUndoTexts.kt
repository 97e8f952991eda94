package media.respawn.app.ui.offline

/** The snackbar copy for bookmark undo, resolved at the call site. */
class BookmarkUndoTexts(
    val added: String,
    val removed: String,
    val undo: String,
)
