/*
 * Checks applyFieldChanges on a two-run text, a bold "ab" followed by a plain "cd". A change that
 * inserts a line break comes back as FieldEdit.Enter, and a one-character replacement comes back
 * as Applied, marked as typing, keeping the marks of the run it replaced.
 */
package media.respawn.app.ui.editor.text

import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.MarkSet
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.authoring.post.TextMark
import org.junit.Assert.assertEquals
import org.junit.Test

class RichTextEditsTest {
    private val bold = MarkSet(listOf(TextMark.Bold))
    private val text = RichText.of(InlineNode.Text("ab", bold), InlineNode.Text("cd"))

    @Test
    fun typingEnterIsReportedAsEnterNotApplied() {
        // The change spans offsets 1 to 3 and is reported as Enter(1, 3); no edited text is
        // produced.
        assertEquals(FieldEdit.Enter(1, 3), text.applyFieldChanges(listOf(FieldChange(1, 3, "\r\n")), null))
    }

    @Test
    fun aReplacementTakesTheMarksOfWhatItReplaces() {
        // Replacing offsets 0 to 1 with x gives "xb", still bold, and leaves "cd" untouched.
        val edit = text.applyFieldChanges(listOf(FieldChange(0, 1, "x")), null) as FieldEdit.Applied
        assertEquals(RichText.of(InlineNode.Text("xb", bold), InlineNode.Text("cd")), edit.text)
        assertEquals(true, edit.typing)
    }
}
