package media.respawn.app.ui.editor.text

import androidx.compose.foundation.text.input.OutputTransformation
import androidx.compose.foundation.text.input.TextFieldBuffer

import media.respawn.app.ui.article.blocks.InlineColors
import media.respawn.shared.authoring.post.HardBreak
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarketLink

/**
 * Styles the field's text from its inline model: marks on text runs, and room for market link
 * chips.
 */
internal class MarkOutput(
    private val state: RichTextFieldState,
    private val colors: InlineColors,
    private val chips: MarketChips,
) : OutputTransformation {

    override fun TextFieldBuffer.transformOutput() {
        var at = 0
        // If the text cannot be read as a model, the output is left unstyled.
        for (node in (state.modelOf(asCharSequence()) ?: return).nodes) {
            when (node) {
                is InlineNode.Text -> markStyle(node.marks, colors)?.let { addStyle(it, at, at + node.length) }
                // A single placeholder character stands in for the whole chip
                is MarketLink -> addStyle(chips.roomFor(node), at, at + 1)
                HardBreak -> Unit
            }
            // Every node advances the offset, hard breaks included, so styles stay aligned with
            // the model's text.
            at += node.length
        }
    }
}
