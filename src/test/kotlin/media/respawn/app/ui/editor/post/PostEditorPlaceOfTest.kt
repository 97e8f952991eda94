/*
 * Checks how postEditorPlaceOf maps issue targets to places in the post editor.
 */
package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PostEditorPlaceOfTest {
    @Test
    fun aBodyIssueLeadsToTheBlockItsPathNames() {
        // The block index comes from the segment after blocks: blocks.3.content.0 gives 3. A
        // missing path still gives a Block place, with a null index.
        assertEquals(PostEditorPlace.Block(3), postEditorPlaceOf(IssueTarget.Body("blocks.3.content.0")))
        assertEquals(PostEditorPlace.Block(null), postEditorPlaceOf(IssueTarget.Body(null)))
    }

    @Test
    fun onlyTitleAndKickerFieldsHaveAPlaceInTheText() {
        assertEquals(PostEditorPlace.Kicker, postEditorPlaceOf(IssueTarget.Field(PostField.Kicker)))
        // Cover has no place in the text, so it maps to null.
        assertNull(postEditorPlaceOf(IssueTarget.Field(PostField.Cover)))
    }
}
