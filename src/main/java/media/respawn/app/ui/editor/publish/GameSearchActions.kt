package media.respawn.app.ui.editor.publish

/** Callbacks for the game search: query input, starting a search and retrying it. */
class GameSearchActions(
    val input: (String) -> Unit,
    val start: () -> Unit,
    val retry: () -> Unit,
)
