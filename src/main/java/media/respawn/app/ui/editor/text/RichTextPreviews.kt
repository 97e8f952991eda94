/*
 * Compose previews of the rich text editor: the field with its format bar, and the link sheet.
 * Each preview builds a RichTextFieldState inside remember and prepares it by setting a selection
 * or toggling a mark. It then draws the components inside PreviewSurface. The link sheet previews
 * make their LinkDraft from the state's linkTarget, so the selection has to be in place before the
 * draft is built.
 */
package media.respawn.app.ui.editor.text

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.shared.authoring.post.HardBreak
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.MarketLink
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.TextMark

/**
 * Shared sample that puts bold, italic, link, underline, strike and code marks, a hard break and a
 * market link in one text, so one value covers every inline form.
 */
private val sample: RichText = RichText.of(
    InlineNode.Text("Clair Obscur: Expedition 33", marks(TextMark.Bold)),
    InlineNode.Text(" может выйти на Switch 2. Согласно информации от "),
    InlineNode.Text("известного инсайдера", marks(TextMark.Italic)),
    InlineNode.Text(", порт выйдет до конца 2026 года."),
    HardBreak,
    InlineNode.Text("Недавно "),
    InlineNode.Text("NateTheHate", marks(TextMark.Link("https://x.com/NateTheHate2", false))),
    InlineNode.Text(" дал комментарий. Студия "),
    InlineNode.Text("Sandfall Interactive", marks(TextMark.Underline)),
    InlineNode.Text(" не делала "),
    InlineNode.Text("громких", marks(TextMark.Strike)),
    InlineNode.Text(" заявлений, но фанаты ищут "),
    InlineNode.Text("Switch 2", marks(TextMark.Code)),
    InlineNode.Text(" в файлах игры. Где купить: "),
    MarketLink("Clair Obscur\nExpedition 33"),
)

/**
 * Hands the marks to MarkSet sorted by their type, so the order they are listed in at a call site
 * does not matter.
 */
private fun marks(vararg marks: TextMark): MarkSet = MarkSet(marks.sortedBy { it.type })

/** The range of the first occurrence of [fragment] in the text [this] shows. */
private fun RichText.rangeOf(fragment: String): TextRange {
    // Searches the text the field shows, found through fieldText(), so the range is in field
    // positions. For example, a five-character fragment at index 3 gives the range 3 to 8.
    val start = fieldText().indexOf(fragment)
    return TextRange(start, start + fragment.length)
}

/** The field and its format bar over the sample text with a selection. */
@ComponentPreviews
@Composable
private fun RichTextFieldPreview() {
    val state = remember {
        // Sets the text a second time together with a selection over the italic run, so the format
        // bar shows the marks of that span.
        RichTextFieldState(sample).apply { setText(sample, sample.rangeOf("известного инсайдера")) }
    }
    PreviewSurface {
        Column {
            RichTextField(state, {}, modifier = Modifier.fillMaxWidth())
            FormatBar(state, {})
        }
    }
}

/** Empty text with the code mark toggled on at the caret. */
@ComponentPreviews
@Composable
private fun RichTextFieldEmptyPreview() {
    val state = remember {
        // Toggling the mark with no text stores it at the caret, so the preview shows the code
        // mark switched on before anything is typed.
        RichTextFieldState(RichText.Empty).apply { toggleMark(TextMark.Code) }
    }
    PreviewSurface {
        Column {
            RichTextField(state, {}, modifier = Modifier.fillMaxWidth())
            FormatBar(state, {})
        }
    }
}

/** The link sheet for a selection that already carries a link. */
@ScreenPreviews
@Composable
private fun LinkSheetPreview() {
    val state = remember {
        RichTextFieldState(sample).apply { setText(sample, sample.rangeOf("NateTheHate")) }
    }
    PreviewSurface {
        // The draft starts from the link already on the selected run, so the sheet opens filled
        // in.
        val draft = remember { LinkDraft(state.linkTarget()) }
        LinkSheet(state, draft, {})
    }
}

/** The link sheet after an address that failed the check. */
@ScreenPreviews
@Composable
private fun LinkSheetErrorPreview() {
    val state = remember {
        RichTextFieldState(sample).apply { setText(sample, sample.rangeOf("Sandfall Interactive")) }
    }
    val draft = remember {
        LinkDraft(state.linkTarget()).also {
            it.address.setTextAndPlaceCursorAtEnd("ссылка на студию")
            // Runs the check on an address that is not a link, so the sheet shows its error state.
            it.checkAddress()
        }
    }
    PreviewSurface {
        LinkSheet(state, draft, {})
    }
}
