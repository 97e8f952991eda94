package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

const val COMMENT_REACTION_PICKER_TAG = "comment-reaction-picker"

private const val DEFAULT_ATTACHMENT_RATIO = 4f / 3f

/** Indent per nesting level: a comment at depth `n` is inset `n` * this, gutter included. */
private val IndentStep = 22.dp

/** How long a comment stays highlighted, in milliseconds. */
private const val HIGHLIGHT_MS = 2_000L

private val ThreadLineOffset = 12.dp
private val ThreadLineWidth = 1.5.dp
private val HighlightInset = 8.dp
private val HighlightBar = 3.dp
private val AttachmentMaxHeight = 256.dp
private val PickerLift = 60.dp

fun commentReplyTag(id: String): String = "comment-reply:$id"

fun commentMenuTag(id: String): String = "comment-menu:$id"

fun commentTag(id: String): String = "comment:$id"

/**
 * The thin vertical "thread rail" that connects reply depth.
 *
 * A comment at [indent] is inset by `gutter + IndentStep * indent`, and each
 * ancestor level draws a vertical line at the x of that level's indent,
 * spanning the full height of the row so successive rows form one continuous
 * line. Top-level comments (indent 0) draw none. The tree is inferred purely
 * from `indent` + list order.
 */
@Composable
fun Modifier.threadIndent(indent: Int): Modifier {
    val rail = RespawnTheme.colors.dividerStrong
    val gutter = RespawnSpacing.gutter
    // drawBehind comes before padding, so the rails draw across the whole unpadded row, gutter
    // included, while the padding insets only the content.
    return this
        .drawBehind {
            val gutterPx = RespawnSpacing.gutter.toPx()
            // The range is empty for indent 0 or below, so those rows draw no rail.
            for (level in 1..indent) {
                // Line at the left edge of [level]'s indent block.
                val x = gutterPx + (level - 1) * IndentStep.toPx() + ThreadLineOffset.toPx()
                // Spanning the full row height lets rails on consecutive rows meet as one line.
                drawRect(
                    color = rail,
                    topLeft = Offset(x, 0f),
                    size = Size(ThreadLineWidth.toPx(), size.height),
                )
            }
        }
        .padding(start = gutter + IndentStep * indent, end = gutter)
}
