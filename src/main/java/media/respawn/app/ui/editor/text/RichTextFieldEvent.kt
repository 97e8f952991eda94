package media.respawn.app.ui.editor.text

import media.respawn.shared.authoring.post.RichText

/** An edit a rich text field reports to its host. */
public sealed interface RichTextFieldEvent {
    /** The field text changed to [text]; [typing] iff it is ordinary coalescible typing. */
    public data class Changed(val text: RichText, val typing: Boolean) : RichTextFieldEvent

    /** Undo the last edit. */
    public data object Undo : RichTextFieldEvent

    /** Redo the last undone edit. */
    public data object Redo : RichTextFieldEvent

    /** Enter over `[start, end)` on the field text. */
    public data class Enter(val start: Int, val end: Int) : RichTextFieldEvent

    /** Indent request (Tab). */
    public data object Indent : RichTextFieldEvent

    /** Outdent request (Shift-Tab). */
    public data object Outdent : RichTextFieldEvent

    /** Join this paragraph's content onto the previous row. */
    public data object JoinBackward : RichTextFieldEvent

    /** Join the next row's content into this one. */
    public data object JoinForward : RichTextFieldEvent
}
