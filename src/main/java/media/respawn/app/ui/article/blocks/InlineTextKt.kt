/*
 * Turns a list of inline content nodes into one styled, clickable AnnotatedString and reports
 * whether it met market links or unknown inlines. buildInlineText walks the list in order. Each
 * text run goes through appendMarked, which takes its SpanStyle from markStyle and wraps the run
 * in a link when a link mark resolves through linkTargetOf. The private link helper builds the
 * Clickable annotation for both text links and market links, and it calls onLink with the captured
 * target when the link is tapped. Market links take their label from linkLabel, which throws when
 * the label is missing.
 */
@file:JvmName("InlineTextKt")

package media.respawn.app.ui.article.blocks

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

import media.respawn.shared.api.models.BoldMark
import media.respawn.shared.api.models.CodeMark
import media.respawn.shared.api.models.HardBreakInline
import media.respawn.shared.api.models.Inline
import media.respawn.shared.api.models.ItalicMark
import media.respawn.shared.api.models.LinkMark
import media.respawn.shared.api.models.Mark
import media.respawn.shared.api.models.MarketLinkInline
import media.respawn.shared.api.models.StrikeMark
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.api.models.UnderlineMark
import media.respawn.shared.api.models.UnknownInline
import media.respawn.shared.api.models.UnknownMark

internal fun buildInlineText(
    content: List<Inline>,
    colors: InlineColors,
    base: String,
    marketCta: String,
    onLink: (LinkTarget) -> Unit,
): InlineText {
    // These flags are set inside the builder lambda during the loop and are returned alongside the
    // finished text.
    var hasMarketLink = false
    var hasUnknown = false
    val text = buildAnnotatedString {
        for (inline in content) {
            when (inline) {
                is TextInline -> appendMarked(
                    text = inline.text.replace(SOURCE_BREAKS, " "),
                    marks = inline.marks,
                    colors = colors,
                    base = base,
                    onLink = onLink,
                )

                HardBreakInline -> append('\n')

                is MarketLinkInline -> {
                    val href = inline.href
                    // A market link with no href adds no text and leaves hasMarketLink false.
                    if (href != null) {
                        hasMarketLink = true
                        // The label, the dash and the call-to-action form a single non-underlined
                        // link. The bold label in the text colour is nested inside that link.
                        withLink(link(LinkTarget.Browser(href), colors, onLink, underline = false)) {
                            withStyle(SpanStyle(color = colors.text, fontWeight = FontWeight.W700)) {
                                append(inline.linkLabel())
                            }
                            append(" — ")
                            append(marketCta)
                        }
                    }
                }

                is UnknownInline -> hasUnknown = true
            }
        }
    }
    return InlineText(text, hasMarketLink, hasUnknown)
}

/**
 * The label of a market link. A missing label breaks the contract of
 * `MarketLinkInline` and throws instead of falling back to a default.
 */
internal fun MarketLinkInline.linkLabel(): String =
    checkNotNull(label) { "MarketLinkInline with href has no label: the contract breaks" }

/** Tabs and line breaks from the source, collapsed to a space. */
private val SOURCE_BREAKS = Regex("[\t\n\r\u000C]")

private fun AnnotatedString.Builder.appendMarked(
    text: String,
    marks: List<Mark>,
    colors: InlineColors,
    base: String,
    onLink: (LinkTarget) -> Unit,
) {
    // The style is computed once, and the same style covers the whole run whether or not it is
    // linked.
    val style = markStyle(marks, colors)
    fun AnnotatedString.Builder.appendStyled() {
        // A run with no styling marks is appended without a span.
        if (style == SpanStyle()) append(text) else withStyle(style) { append(text) }
    }

    // The first link mark that resolves to a target is used.
    val target = marks.firstNotNullOfOrNull { mark ->
        (mark as? LinkMark)?.let { linkTargetOf(it.href, base) }
    }

    // When no link mark yields a target, the run is appended as plain styled text.
    if (target == null) appendStyled() else withLink(link(target, colors, onLink)) { appendStyled() }
}

/**
 * Marks are merged in list order, so a later mark overrides an attribute an earlier one set.
 * Decorations are collected separately because merging them would replace one with the other. For
 * example, Underline followed by Strike gives both underline and line-through, plus the strike
 * colour.
 */
internal fun markStyle(marks: List<Mark>, colors: InlineColors): SpanStyle {
    var style = SpanStyle()
    val decorations = mutableListOf<TextDecoration>()
    for (mark in marks) {
        when (mark) {
            BoldMark -> style = style.merge(SpanStyle(fontWeight = FontWeight.W700))

            ItalicMark -> style = style.merge(SpanStyle(fontStyle = FontStyle.Italic))

            UnderlineMark -> decorations += TextDecoration.Underline

            StrikeMark -> {
                decorations += TextDecoration.LineThrough
                style = style.merge(SpanStyle(color = colors.strike))
            }

            /** Code renders in a slightly smaller monospace font on its own background. */
            CodeMark -> style = style.merge(
                SpanStyle(
                    fontSize = CODE_FONT_SCALE.em,
                    fontFamily = FontFamily.Monospace,
                    background = colors.codeBackground,
                ),
            )

            /** Links are applied in appendMarked; unknown marks have no style. */
            is LinkMark, is UnknownMark -> {
            }
        }
    }
    // Without underline or strike marks, textDecoration stays unset on the style.
    if (decorations.isNotEmpty()) {
        style = style.merge(SpanStyle(textDecoration = TextDecoration.combine(decorations)))
    }
    return style
}

/**
 * The tag is the target's toString. Market links pass underline=false, and all other links are
 * underlined in the link colour.
 */
private fun link(
    target: LinkTarget,
    colors: InlineColors,
    onLink: (LinkTarget) -> Unit,
    underline: Boolean = true,
): LinkAnnotation =
    LinkAnnotation.Clickable(
        tag = target.toString(),
        styles = TextLinkStyles(
            style = SpanStyle(
                color = colors.link,
                textDecoration = if (underline) TextDecoration.Underline else null,
            ),
        ),
        linkInteractionListener = { onLink(target) },
    )

/**
 * With a 16sp base size, code text comes out at 16 × 0.84 ≈ 13.4sp.
 */
private const val CODE_FONT_SCALE = 0.84
