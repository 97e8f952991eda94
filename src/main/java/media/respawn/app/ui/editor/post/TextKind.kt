/*
 * Maps each block kind on the editor toolbar to a test against the BlockKinds of the text block
 * under the caret, and to the shared document toggle that switches it. Both when branches cover
 * every entry, so they must stay in step when a kind is added.
 */
package media.respawn.app.ui.editor.post

import androidx.annotation.StringRes
import media.respawn.app.R
import media.respawn.shared.authoring.post.BlockKinds
import media.respawn.shared.authoring.post.Caret
import media.respawn.shared.authoring.post.DocumentEdit
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.ListKind
import media.respawn.shared.authoring.post.NodeIds
import media.respawn.shared.authoring.post.WrapperKind
import media.respawn.shared.authoring.post.toggleCodeBlock
import media.respawn.shared.authoring.post.toggleHeading
import media.respawn.shared.authoring.post.toggleList
import media.respawn.shared.authoring.post.toggleWrap

/** A block kind the toolbar toggles on the text block under the caret. */
enum class TextKind(@StringRes val label: Int) {
    HEADING2(R.string.editor_kind_heading2),
    HEADING3(R.string.editor_kind_heading3),
    BULLET_LIST(R.string.editor_kind_bullet_list),
    ORDERED_LIST(R.string.editor_kind_ordered_list),
    CODE(R.string.editor_kind_code),
    AUTHORED_QUOTE(R.string.editor_kind_authored_quote),
    HIGHLIGHT(R.string.editor_kind_highlight),
    ;

    /** Whether this kind is in force for a block of [kinds]. */
    fun isOn(kinds: BlockKinds): Boolean = when (this) {
        // Both heading entries read the one headingLevel value, so at most one of them is on for a
        // block; any other level turns neither on.
        HEADING2 -> kinds.headingLevel == 2
        HEADING3 -> kinds.headingLevel == 3
        BULLET_LIST -> kinds.list == ListKind.BULLET
        ORDERED_LIST -> kinds.list == ListKind.ORDERED
        CODE -> kinds.code
        // Wrappers are tested by membership, so a quote and a highlight can both be on for one
        // block, unlike the single list kind.
        AUTHORED_QUOTE -> WrapperKind.AUTHORED_QUOTE in kinds.wrappers
        HIGHLIGHT -> WrapperKind.HIGHLIGHT in kinds.wrappers
    }

    /** The edit that toggles this kind at [at], or null when it would change nothing. */
    fun toggle(document: EditorDocument, at: Caret.InText, ids: NodeIds): DocumentEdit? = when (this) {
        // The levels 2 and 3 passed here must match the ones isOn compares, or a heading would
        // show as off right after its own toggle.
        HEADING2 -> document.toggleHeading(at, 2, ids)
        HEADING3 -> document.toggleHeading(at, 3, ids)
        BULLET_LIST -> document.toggleList(at, ListKind.BULLET, ids)
        ORDERED_LIST -> document.toggleList(at, ListKind.ORDERED, ids)
        CODE -> document.toggleCodeBlock(at, ids)
        AUTHORED_QUOTE -> document.toggleWrap(at, WrapperKind.AUTHORED_QUOTE, ids)
        HIGHLIGHT -> document.toggleWrap(at, WrapperKind.HIGHLIGHT, ids)
    }
}
