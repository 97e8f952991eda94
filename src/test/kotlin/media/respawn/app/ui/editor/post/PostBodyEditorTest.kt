package media.respawn.app.ui.editor.post

import android.app.Application
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.text.RichTextFieldEvent
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.authoring.drafts.DraftEntity
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.InlineNode
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostDraftFormat
import media.respawn.shared.authoring.post.PostDraftRead
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.PostEditors
import media.respawn.shared.authoring.post.RichText
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.Guarded
import media.respawn.shared.net.apiJson
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The post editor's body: a heading added from the add-block sheet and typed into goes through the
 * editor session into the draft, and the draft is sent as the body shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostBodyEditorTest {

    private val draftSession = DraftSession("user-1", 1)
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = draftSession
        override val changes: Flow<DraftSession?> = MutableStateFlow(draftSession)
    }
    private var ids = 0
    private val rows = MemoryDrafts()
    private val drafts = Drafts(rows, sessions, System::currentTimeMillis) { "id-${++ids}" }

    // Every snapshot the draft sender sent, created or written.
    private val sent = mutableListOf<DraftSnapshot>()
    private val transport = object : DraftTransport {
        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> {
            sent += snapshot
            return ApiResult.Success(CreatedDraft("srv-1", RemoteDraft("r1", snapshot), CreationReplay.Created))
        }
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")
        override suspend fun write(serverId: String, baseRevision: String, snapshot: DraftSnapshot, overwrite: Boolean) =
            ApiResult.Success(Guarded.Done(SavedDraft("r${sent.size + 1}"))).also { sent += snapshot }
        override suspend fun submit(serverId: String, baseRevision: String): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> =
            error("not submitted here")
        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }

    // Presence and the rules go to a closed port: presence fails open.
    private val http = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(apiJson) }
        defaultRequest { url("http://127.0.0.1:9/api/v1/") }
    }
    private val client = ApiClient(http, http.engine, { }, { }, ContractViolations { _, _, _, _ -> }, Dispatchers.Default)
    private val rules = UgcRules(
        object : UgcRulesSource {
            override suspend fun status(): ApiResult<UgcRulesStatus> = error("not asked here")
            override suspend fun accept(version: String): ApiResult<UgcRulesStatus> = error("not asked here")
        },
        ContractViolations { _, _, _, _ -> },
    )
    private val sync = DraftSync(drafts, sessions, { transport }, System::currentTimeMillis, newKey = { "key-${++ids}" })
    private val editors = PostEditors(
        EditorPostsApi(client), EditorMetaApi(client), drafts, sync, sessions, rules, System::currentTimeMillis,
        newInstanceId = { "instance-1" },
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() {
        scope.cancel()
        http.close()
    }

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
            while (rows.row(session.localId)?.let { bodyOf(Draft.of(it).local) } != shown) delay(50)
            while (sent.isEmpty()) delay(50)
        }
        assertEquals(heading.id, bodyOf(sent.first()).blocks.filterIsInstance<EditorBlock.Heading>().single().id)
        session.close()
    }

    private fun bodyOf(snapshot: DraftSnapshot): EditorDocument =
        ((PostDraftFormat.decode(snapshot) as PostDraftRead.Read).content.body as OpenedBody.Editable).document

    private class MemoryDrafts : DraftDao {
        private val table = MutableStateFlow<Map<String, DraftEntity>>(emptyMap())
        fun row(localId: String): DraftEntity? = table.value[localId]
        override fun observeOwner(owner: String) = table.map { all -> all.values.filter { it.owner == owner } }
        override fun observeCountNotOwner(owner: String?) = table.map { all -> all.values.count { owner == null || it.owner != owner } }
        override suspend fun get(localId: String) = table.value[localId]
        override suspend fun byServerId(owner: String, kind: String, serverId: String) =
            table.value.values.firstOrNull { it.owner == owner && it.kind == kind && it.serverId == serverId }
        override suspend fun unsentTitles(owner: String) = emptyList<String>()
        override suspend fun upsert(draft: DraftEntity) { table.value = table.value + (draft.localId to draft) }
        override suspend fun delete(localId: String) { table.value = table.value - localId }
        override suspend fun deleteNotOwner(owner: String?) = Unit
        override suspend fun deleteOwner(owner: String) = Unit
    }
}
