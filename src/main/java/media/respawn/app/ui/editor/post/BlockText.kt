package media.respawn.app.ui.editor.post

/** Where a text block stands, which sets its text style: the body, a quote, a highlight or a table cell. */
enum class BlockText {
    Body,
    Quote,
    Highlight,
    Cell,
}
