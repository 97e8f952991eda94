/*
 * Drives a post draft through publishing. An EditorFixture supplies the client, scope and rules
 * status, and postEditors opens a session whose publish host takes a title edit. Once the host
 * reports both a server id and a Saved state, a PublishEnvironment and CoverUploads are wired into
 * a PublishModel. The result of submit() is then polled through the model's sent and notice
 * fields. The fixture's submitted list and the host's save state confirm what reached the server,
 * and the fixture is closed after each test.
 */
package media.respawn.app.ui.editor.publish

import android.app.Application
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.EditorImageUploader
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorTaxonomyCache
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.upload.RawBodyUploader
import media.respawn.testing.EditorFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Publishing a draft: with the rules accepted, Submit sends the saved draft for review and the screen shows it sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublishModelTest {

    // Presence and reads go to a closed port and fail open.
    private val editing = EditorFixture("post-1", UgcRulesStatus(true, "3", "3", null, "https://app.example/rules"))
    private val meta = EditorMetaApi(editing.client)
    private val editors = editing.postEditors(meta)
    private val scope = editing.scope

    @After
    fun stop() = editing.close()

    @Test
    fun submitSendsTheDraftForReview() = runBlocking {
        // The cast expects create to return Opened; any other PostEditorOpen result fails the test
        // with a ClassCastException.
        val editor = (editors.create(scope) as PostEditorOpen.Opened).session
        val host = editor.asPublishHost()
        val content = host.state.value.content
        host.editFields(content.fields.copy(title = "Десять лучших игр года"), content.display)
        // Submit runs only after this wait, so by then the draft carries a server id and a Saved
        // state; the wait gives up after ten seconds.
        withTimeout(10_000) { host.state.first { it.serverId != null && it.save == SaveState.Saved } }

        val services = PublishEnvironment(
            EditorTaxonomyCache(meta), meta, EditorImageUploader(RawBodyUploader(editing.client)), editing.rules, System::currentTimeMillis,
        )
        // The video upload throws if it is ever called, so the test expects no video upload on
        // this path; the trailing callback does nothing.
        val covers = CoverUploads(
            services, EditorVideoUpload { _, _ -> error("no video here") }, scope, System::currentTimeMillis,
            UploadWires(), MutableStateFlow(false),
        ) { }
        val model = PublishModel(host, services, covers, scope)

        model.submit()
        val sent = withTimeout(10_000) {
            // Polls every 20 ms until either field is set, so a failure notice ends the wait just
            // as a sent result does; the assertions below tell the two apart.
            while (model.sent == null && model.notice == null) delay(20)
            model.sent
        }

        assertNull(model.notice)
        assertEquals(listOf("post-1"), editing.submitted)
        // The post's own status comes from the site's read of it, which nothing answers here.
        assertEquals(PublishSent(SentAs.Unknown, null), sent)
        // The save state becomes Submitted, carrying the same id the fixture recorded as
        // submitted.
        assertEquals(SaveState.Submitted("post-1"), host.state.value.save)
        editor.close()
    }
}
