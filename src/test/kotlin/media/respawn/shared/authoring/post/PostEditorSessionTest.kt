package media.respawn.shared.authoring.post

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.testing.EditorFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An edit in the post editor is shown at once, stored in the local draft and sent; undo takes it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostEditorSessionTest {

    // Presence and the rules go to a closed port: presence fails open.
    private val editing = EditorFixture()
    private val editors = editing.postEditors()
    private val scope = editing.scope

    @After
    fun stop() = editing.close()

    @Test
    fun anEditIsStoredAndSentAndUndoTakesItBack() = runBlocking {
        val editor = (editors.create(scope) as PostEditorOpen.Opened).session
        assertEquals(SaveState.Untouched, editor.state.value.save)
        val blank = (editor.state.value.content.body as OpenedBody.Editable).document
        val paragraph = blank.blocks.single() as EditorBlock.Paragraph
        val typed = EditorDocument(listOf(paragraph.copy(text = RichText.of(InlineNode.Text("Привет")))))

        editor.editDocument(typed, EditChange.Typing(paragraph.id), cache = null)
        val sent = withTimeout(10_000) { editor.state.first { it.serverId != null && it.save == SaveState.Saved } }

        assertEquals("srv-1", sent.serverId)
        assertEquals(typed, bodyOf(editing.created.single()))

        editor.undo()
        assertEquals(blank, (editor.state.value.content.body as OpenedBody.Editable).document)
        editor.close()
        // The undone body was stored on close, for the background sender to sync.
        assertEquals(blank, bodyOf(Draft.of(checkNotNull(editing.rows.get(editor.localId))).local))
    }

    private fun bodyOf(snapshot: DraftSnapshot): EditorDocument =
        ((PostDraftFormat.decode(snapshot) as PostDraftRead.Read).content.body as OpenedBody.Editable).document
}
