package media.respawn.app.ui.editor.text

/** The range a link edit applies to, with the link's current address and text when there is one. */
data class LinkTarget(
    val start: Int,
    val end: Int,
    val href: String?,
    val dofollow: Boolean,
    /** Null when the link's text is not edited. */
    val text: String?,
)
