package media.respawn.app.ui.editor.text

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import media.respawn.app.ui.article.blocks.InlineColors
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarketLink
import media.respawn.shared.authoring.post.RichText

/**
 * Inline market links in the editor: each link's placeholder character is widened to make room
 * in the text layout, and a chip with the link's label is drawn over it.
 */
internal class MarketChips(
    private val measurer: TextMeasurer,
    private val density: Density,
    /** Body style of the field; labels are measured relative to it. */
    private val fieldStyle: TextStyle,
    private val colors: InlineColors,
    private val background: Color,
    private val labelFormat: String,
) {

    /** Chip padding and corner radius, in px. */
    private val padding = density.run { CHIP_PADDING.toPx() }
    private val radius = density.run { CHIP_RADIUS.toPx() }

    /** Widest label, in px. */
    private val maxLabelWidth = density.run { (CHIP_MAX_WIDTH - CHIP_PADDING * 2).roundToPx() }

    /** Width of the placeholder character the chip replaces. */
    private val placeholderWidth =
        measurer.measure("\uFFFC", fieldStyle).size.width

    /** Measured labels, by link. */
    private val labels = HashMap<MarketLink, TextLayoutResult>()

    /** Style for a chip's placeholder: invisible, and widened to the chip's width. */
    fun roomFor(link: MarketLink): SpanStyle {
        val textWidth = label(link).size.width
        // Letter spacing extends the placeholder's advance so that its final width equals the
        // chip's. With a 100 px label, 16 px padding and a 12 px placeholder, room is 100 + 32 -
        // 12 = 120 px, making a 132 px slot.
        val room = textWidth + 2 * padding - placeholderWidth
        // Letter spacing on the placeholder widens it by the room the chip needs
        return SpanStyle(color = Color.Transparent, letterSpacing = density.run { room.toSp() })
    }

    /** Draws the chips over their placeholders, when the layout shows the model's text. */
    fun DrawScope.draw(layout: TextLayoutResult, model: List<InlineNode>) {
        // A layout from before the latest edit would put chips at the wrong offsets, so nothing is
        // drawn until the texts match.
        if (layout.layoutInput.text.text != RichText.of(model).fieldText()) return
        var at = 0
        for (node in model) {
            if (node is MarketLink) {
                val room = chipRect(layout, at, node)
                drawRoundRect(background, room.topLeft, room.size, CornerRadius(radius))
                drawText(label(node), topLeft = room.topLeft + Offset(padding, 0f))
            }
            at += node.length
        }
    }

    /** The position of the chip at [point], if any. */
    fun linkAt(layout: TextLayoutResult, model: List<InlineNode>, point: Offset): Int? {
        // Hit testing is skipped on a stale layout for the same reason as drawing.
        if (layout.layoutInput.text.text != RichText.of(model).fieldText()) return null
        var at = 0
        for (node in model) {
            // The result is the placeholder's offset in the text, not an index into the model.
            if (node is MarketLink && chipRect(layout, at, node).contains(point)) return at
            at += node.length
        }
        return null
    }

    /** The chip's bounds, vertically centred on its placeholder. */
    private fun chipRect(layout: TextLayoutResult, at: Int, node: MarketLink): Rect {
        val room = layout.getBoundingBox(at)
        val label = label(node)
        // This is the same width as the room reserved in roomFor. The height is the label's alone,
        // with no vertical padding.
        return Rect(Offset(room.left, room.center.y - label.size.height / 2f), Size(label.size.width + 2 * padding, label.size.height.toFloat()))
    }

    /** The chip's label: the link's query in [labelFormat], with the query emphasised. */
    private fun label(link: MarketLink): TextLayoutResult = labels.getOrPut(link) {
        // Collapsing keeps multi-line or padded queries to a single run on the one-line label.
        val words = link.query.collapseWhitespace()
        val full = labelFormat.format(words)
        // This finds the first occurrence of the query. With format "Search %s" and query "red
        // shoes", prefix is 7.
        val prefix = full.indexOf(words)
        // The link's own marks, the format's words muted, the query in full ink
        measure(buildAnnotatedString {
            withStyle(markStyle(link.marks, colors) ?: SpanStyle()) {
                withStyle(SpanStyle(color = colors.strike)) {
                    append(full.substring(0, prefix))
                    withStyle(SpanStyle(color = colors.text, fontWeight = FontWeight.W600)) { append(words) }
                    append(full.substring(prefix + words.length))
                }
            }
        })
    }

    // One line, scaled down, ellipsized at the widest label
    private fun measure(label: AnnotatedString): TextLayoutResult =
        measurer.measure(label, fieldStyle.merge(TextStyle(fontSize = fieldStyle.fontSize * CHIP_TEXT_SCALE)), maxLines = 1, overflow = TextOverflow.Ellipsis, constraints = Constraints(maxWidth = maxLabelWidth))
}

private val CHIP_PADDING = 8.dp
private val CHIP_RADIUS = 6.dp

/** The widest a chip may be; longer labels are ellipsized. */
private val CHIP_MAX_WIDTH = 240.dp

/** Label font size relative to the field's. */
private const val CHIP_TEXT_SCALE = 0.875f

/** Runs of whitespace, collapsed to one space in labels. */
private val WHITESPACE = Regex("\\s+")

/**
 * Java's \s does not match a no-break space by default, so it is replaced first.
 */
private fun String.collapseWhitespace(): String =
    replace('\u00A0', ' ').replace(WHITESPACE, " ").trim()
