package media.respawn.app.ui.editor.post

import android.app.Application
import media.respawn.testing.EditorFixture
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.text.RichTextFieldEvent
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostDraftFormat
import media.respawn.shared.authoring.post.PostDraftRead
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.RichText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The post editor's body: a heading added from the add-block sheet and typed into goes through the
 * editor session into the draft, and the draft is sent as the body shows it (on screen, the heading block's job test).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostBodyEditorTest {
    // Presence and the rules go to a closed port: presence fails open.
    private val editing = EditorFixture()
    private val editors = editing.postEditors()
    private val scope = editing.scope

    @After
    fun stop() = editing.close()

    @Test
    fun anAddedHeadingIsTypedIntoAndSentWithTheDraft() = runBlocking {
        val session = (editors.create(scope) as PostEditorOpen.Opened).session
        val body = PostBodyEditor(SessionBodyHost(session))

        assertTrue(body.edit { document, ids -> document.insertNew(NewBlock.HEADING2, body.caret, ids) })
        val heading = body.document.blocks.filterIsInstance<EditorBlock.Heading>().single()
        // The caret goes into the new heading.
        assertEquals(heading.id, body.focusRequest?.blockId)
        body.onEvent(heading.id, RichTextFieldEvent.Changed(RichText.of(InlineNode.Text("Сроки")), typing = true))

        val shown = body.document
        assertEquals("Сроки", (shown.block(heading.id) as EditorBlock.Heading).text.nodes.joinToString("") { (it as InlineNode.Text).text })
        // The session holds what the body shows and stores it in the local draft; the draft went
        // to the site with the new heading.
        assertEquals(shown, (session.state.value.content.body as OpenedBody.Editable).document)
        withTimeout(10_000) {
            while (editing.rows.get(session.localId)?.let { bodyOf(Draft.of(it).local) } != shown) delay(50)
            while (editing.sent.isEmpty()) delay(50)
        }
        assertEquals(heading.id, bodyOf(editing.sent.first()).blocks.filterIsInstance<EditorBlock.Heading>().single().id)
        session.close()
    }

    private fun bodyOf(snapshot: DraftSnapshot): EditorDocument =
        ((PostDraftFormat.decode(snapshot) as PostDraftRead.Read).content.body as OpenedBody.Editable).document
}
