/*
 * Checks the editor's document operations and its undo history. Splitting and joining blocks
 * return a new document together with a caret. Marks toggle over end-exclusive text ranges.
 * EditHistory groups typing commits into one undo step while they fall within a pause that is
 * measured on an injected time source, which the tests move by hand.
 */
package media.respawn.shared.authoring.post

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TestTimeSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Edits of the post editor's document, and the undo history over them. */
class DocumentEditsTest {

    /**
     * Builds a paragraph with a fixed id holding a single plain text node.
     */
    private fun paragraph(id: Long, text: String) =
        EditorBlock.Paragraph(NodeId(id), RichText.of(InlineNode.Text(text)))

    @Test
    fun enterSplitsAParagraphAndBackspaceAtTheTailJoinsItBack() {
        // The next fresh id is 10, as the split block shows.
        val ids = NodeIds(10)
        val document = EditorDocument(listOf(paragraph(1, "Hello")))

        // Splitting at offset 2 of Hello leaves He in the old block and moves llo into a new block
        // with id 10, with the caret at its start.
        val split = document.splitBlock(Caret.InText(NodeId(1), 2), ids)
        assertEquals(listOf(paragraph(1, "He"), paragraph(10, "llo")), split.document.blocks)
        assertEquals(Caret.InText(NodeId(10), 0), split.caret)

        // The join returns null when nothing can be joined, so the !! asserts that a join happened
        // here.
        val joined = split.document.joinBackward(split.caret as Caret.InText, ids)!!
        assertEquals(listOf(paragraph(1, "Hello")), joined.document.blocks)
        // The caret lands at offset 2, the old length of He, which is where the two texts meet.
        assertEquals(Caret.InText(NodeId(1), 2), joined.caret)
    }

    @Test
    fun togglingAMarkTwiceOverTheSameRangeRemovesIt() {
        val text = RichText.of(InlineNode.Text("abcd"))
        // The range runs from offset 1 up to, but not including, 3, so only bc becomes bold.
        val bold = text.toggleMark(1, 3, TextMark.Bold)
        assertEquals(
            listOf(InlineNode.Text("a"), InlineNode.Text("bc", MarkSet(listOf(TextMark.Bold))), InlineNode.Text("d")),
            bold.nodes,
        )
        // Removing the mark again merges the pieces back, so the result equals the original text.
        assertEquals(text, bold.toggleMark(1, 3, TextMark.Bold))
    }

    @Test
    fun typingInOneBlockIsOneUndoStepAndANewEditDropsRedo() {
        // A manual clock, so the typing pause can be crossed or not on purpose.
        val time = TestTimeSource()
        val start = EditorDocument(listOf(paragraph(1, "a")))
        val history = EditHistory(start, timeSource = time)
        history.commit(EditorDocument(listOf(paragraph(1, "ab"))), EditChange.Typing(NodeId(1)))
        time += 300.milliseconds
        val typed = EditorDocument(listOf(paragraph(1, "abc")))
        // Both typing commits are in block 1 and 300 ms apart, so they merge into one step.
        history.commit(typed, EditChange.Typing(NodeId(1)))

        assertEquals(start, history.undo())
        // One undo went all the way back to the start, so nothing is left to undo.
        assertFalse(history.canUndo)
        assertEquals(typed, history.redo())

        history.undo()
        // A new edit after an undo clears the redo stack.
        history.commit(EditorDocument(listOf(paragraph(1, "x"))), EditChange.Other)
        assertFalse(history.canRedo)
        assertEquals(start, history.undo())
    }

    @Test
    fun typingAfterThePauseStartsANewStep() {
        val time = TestTimeSource()
        val start = EditorDocument(listOf(paragraph(1, "a")))
        val history = EditHistory(start, timeSource = time)
        val first = EditorDocument(listOf(paragraph(1, "ab")))
        history.commit(first, EditChange.Typing(NodeId(1)))
        // One millisecond past the default typing pause, so this commit starts a new step.
        time += HistoryLimits().typingPause + 1.milliseconds
        history.commit(EditorDocument(listOf(paragraph(1, "abc"))), EditChange.Typing(NodeId(1)))

        // Two undos are needed here, one for each step.
        assertEquals(first, history.undo())
        assertEquals(start, history.undo())
    }

    @Test
    fun backspaceAfterAListJoinsTheLastItemsTrailingParagraphNotAnEarlierNestedList() {
        val nested = EditorBlock.BulletList(NodeId(4), listOf(ListItem(NodeId(5), listOf(paragraph(6, "n")))))
        val list = EditorBlock.BulletList(NodeId(1), listOf(ListItem(NodeId(2), listOf(paragraph(3, "a"), nested, paragraph(7, "b")))))
        val document = EditorDocument(listOf(list, paragraph(8, "c")))

        // The caret is at offset 0 of paragraph 8, the block right after the list.
        val joined = document.joinBackward(Caret.InText(NodeId(8), 0), NodeIds(10))!!

        assertEquals(
            EditorBlock.BulletList(NodeId(1), listOf(ListItem(NodeId(2), listOf(paragraph(3, "a"), nested, paragraph(7, "bc"))))),
            joined.document.blocks.first(),
        )
        // c is appended to paragraph 7, the last item's trailing paragraph, and the caret sits at
        // 1, the old length of b; the nested list is left unchanged.
        assertEquals(Caret.InText(NodeId(7), 1), joined.caret)
    }
}
