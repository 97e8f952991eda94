package media.respawn.app.ui.editor.text

/**
 * A change to a text value: the text between [start] and [end] is replaced
 * with [replacement].
 */
data class TextDiff(
    val start: Int,
    val end: Int,
    val replacement: String,
)
