package media.respawn.app.ui.editor.text

import media.respawn.shared.authoring.post.RichText

/**
 * A processed edit of one text field: either the field's new text
 * ([Applied]) or an Enter over a range ([Enter]).
 */
sealed interface FieldEdit {

    /** The field's processed text. */
    data class Applied(
        val text: RichText,
        /** Whether the edit came from typing. */
        val typing: Boolean,
    ) : FieldEdit

    /** An Enter over the offsets [start]..[end]. */
    data class Enter(val start: Int, val end: Int) : FieldEdit
}
