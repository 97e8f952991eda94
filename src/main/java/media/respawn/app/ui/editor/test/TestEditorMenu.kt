package media.respawn.app.ui.editor.test

/**
 * Which items the test editor's overflow menu shows.
 *
 * @param versions Whether the version history item is shown.
 * @param delete Whether the delete item is shown.
 */
data class TestEditorMenu(
    val versions: Boolean,
    val delete: Boolean,
) {
    /**
     * True when at least one item would be shown.
     */
    val any: Boolean get() = versions || delete
}
