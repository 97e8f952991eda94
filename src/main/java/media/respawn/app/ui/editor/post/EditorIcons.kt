/*
 * Holds the post editor's toolbar, block-menu and add-block icons as lazily built vectors, each
 * made by solidIcon from a name, a count and optional shape arguments. Nothing is built until an
 * icon is first read, and the vector is then reused for later reads. Paired icons share their
 * other arguments and differ in angle, which is what turns the members of a pair opposite ways.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.app.ui.icons.solidIcon

/**
 * Icons of the post editor's toolbar, block menu and add-block sheet: placeholders of one solid
 * shape each, built on first access. Paired actions (undo and redo, indent and outdent, up and
 * down) point opposite ways.
 */
object EditorIcons {
    /**
     * arrowDown and arrowUp differ only in the angle passed; arrowUp leaves it at solidIcon's
     * default.
     */
    val arrowDown: ImageVector by lazy { solidIcon("arrowDown", 3, angle = 90f, xScale = 0.6f) }
    val arrowUp: ImageVector by lazy { solidIcon("arrowUp", 3, xScale = 0.6f) }
    val authoredQuote: ImageVector by lazy { solidIcon("authoredQuote", 8, angle = 22.5f, radius = 8f) }
    val bulletList: ImageVector by lazy { solidIcon("bulletList", 24, radius = 5f) }
    val cart: ImageVector by lazy { solidIcon("cart", 5, angle = 90f) }
    val format: ImageVector by lazy { solidIcon("format", 4, inner = 0.35f) }
    val gallery: ImageVector by lazy { solidIcon("gallery", 4, angle = 45f, yScale = 0.7f) }
    val heading2: ImageVector by lazy { solidIcon("heading2", 4, angle = 45f, radius = 9f) }
    val heading3: ImageVector by lazy { solidIcon("heading3", 4, angle = 45f, radius = 6f) }
    val highlight: ImageVector by lazy { solidIcon("highlight", 4, angle = 45f, yScale = 0.4f) }
    /**
     * indent and outdent share count and radius and differ by a half turn of angle, as undo and
     * redo do.
     */
    val indent: ImageVector by lazy { solidIcon("indent", 5, angle = 0f, radius = 7f) }
    val orderedList: ImageVector by lazy { solidIcon("orderedList", 6, radius = 6f) }
    val outdent: ImageVector by lazy { solidIcon("outdent", 5, angle = 180f, radius = 7f) }
    val redo: ImageVector by lazy { solidIcon("redo", 3, angle = 0f, inner = 0.5f) }
    val rule: ImageVector by lazy { solidIcon("rule", 4, angle = 45f, yScale = 0.15f) }
    val table: ImageVector by lazy { solidIcon("table", 4, angle = 45f) }
    val undo: ImageVector by lazy { solidIcon("undo", 3, angle = 180f, inner = 0.5f) }
    val video: ImageVector by lazy { solidIcon("video", 3, angle = 0f) }
}
