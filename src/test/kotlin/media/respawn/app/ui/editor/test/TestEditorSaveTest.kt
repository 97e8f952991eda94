/*
 * Holds two checks on the test editor. The first opens a quiz through TestEditors, wraps its
 * session in a TestDocumentEditor, edits the title and runs saveTestEditor, then parses the last
 * body the fixture recorded back through TestEditorFormat. The second feeds a VersionLoader a
 * fixed queue of page reads and checks what its list keeps. The fixture owns the client, drafts,
 * sync and scope, and is closed after each test.
 */
package media.respawn.app.ui.editor.test

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.VersionLoader
import media.respawn.app.ui.editor.common.VersionPageRead
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.test.StoredTestRead
import media.respawn.shared.authoring.test.TestEditorFormat
import media.respawn.shared.authoring.test.TestEditorOpening
import media.respawn.shared.authoring.test.TestEditors
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.net.ApiResult
import media.respawn.testing.EditorFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The test editor's Save: a title typed in the editor is flushed to the draft and sent to the site. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TestEditorSaveTest {

    // The rights read goes to a closed port and fails, which leaves the editor as it is.
    private val editing = EditorFixture("test-1")
    private val scope = editing.scope

    @After
    fun stop() = editing.close()

    @Test
    fun savingSendsTheTitleTypedInTheEditor() = runBlocking {
        val editors = TestEditors(EditorTestsApi(editing.client), editing.drafts, editing.sync, editing.rules, System::currentTimeMillis, scope)
        // The cast expects create to return Opened; any other TestEditorOpening result fails the
        // test with a ClassCastException.
        val test = (editors.create(TestType.Quiz) as TestEditorOpening.Opened).session
        // The editor reads the session's state and writes through test::edit, so the edit below
        // reaches the session before saveTestEditor runs; the image upload throws if it is used.
        val editor = TestDocumentEditor(
            test.state, test::edit, EditorImageUpload { _, _ -> error("no pictures here") }, System::currentTimeMillis, scope,
        )

        editor.edit { it.withInfo(it.info.copy(title = "Угадай игру по кадру")) }
        withTimeout(10_000) { saveTestEditor(editor, test) }

        assertEquals("test-1", test.state.value.serverId)
        // Parses the last entry of editing.sent, so the title is checked in the body that was sent
        // rather than in memory; a result other than Read fails the cast.
        val last = TestEditorFormat.read(editing.sent.last()) as StoredTestRead.Read
        assertEquals("Угадай игру по кадру", last.document.info.title)
        test.close()
    }

    @Test
    fun noHistoryAfterAFailedPageClearsTheFailure() = runBlocking {
        // Three reads, in order: a page with one item and a cursor, then a network failure, then
        // NoHistory.
        val reads = ArrayDeque<VersionPageRead<String>>(listOf(
            VersionPageRead.Page(listOf("v1"), "c1"),
            VersionPageRead.Failed(ApiResult.NetworkFailure(IOException("offline"))),
            VersionPageRead.NoHistory,
        ))
        // Each loadMore takes the next read from the front of the queue; a fourth call would find
        // the deque empty and throw.
        val loader = VersionLoader<String> { reads.removeFirst() }
        repeat(3) { loader.loadMore() }

        // After all three calls the items are only v1, and the failure left by the second read is
        // null again.
        assertEquals(listOf("v1"), loader.list.items)
        assertEquals(null, loader.list.failure)
    }
}
