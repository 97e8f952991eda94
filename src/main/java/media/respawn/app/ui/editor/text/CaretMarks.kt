package media.respawn.app.ui.editor.text

import media.respawn.shared.authoring.post.MarkSet

/**
 * The rich-text marks in force at a caret sitting at boundary [offset].
 */
data class CaretMarks(
    val offset: Int,
    val marks: MarkSet,
)
