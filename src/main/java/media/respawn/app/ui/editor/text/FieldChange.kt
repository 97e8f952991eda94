package media.respawn.app.ui.editor.text

/** One contiguous text replacement: [start]..[end] becomes [inserted]. */
data class FieldChange(
    val start: Int,
    val end: Int,
    val inserted: String,
)
