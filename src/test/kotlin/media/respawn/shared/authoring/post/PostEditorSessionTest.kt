package media.respawn.shared.authoring.post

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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.Guarded
import media.respawn.shared.net.apiJson
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesSource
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

    private val rows = MemoryDrafts()
    private val session = DraftSession("user-1", 1)
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = session
        override val changes: Flow<DraftSession?> = MutableStateFlow(session)
    }
    private var ids = 0
    private val drafts = Drafts(rows, sessions, System::currentTimeMillis) { "id-${++ids}" }
    private val created = mutableListOf<DraftSnapshot>()
    private val transport = object : DraftTransport {
        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> {
            created += snapshot
            return ApiResult.Success(CreatedDraft("srv-1", RemoteDraft("r1", snapshot), CreationReplay.Created))
        }
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")
        override suspend fun write(serverId: String, baseRevision: String, snapshot: DraftSnapshot, overwrite: Boolean) =
            ApiResult.Success(Guarded.Done(SavedDraft("r2")))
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
    fun anEditIsStoredAndSentAndUndoTakesItBack() = runBlocking {
        val editor = (editors.create(scope) as PostEditorOpen.Opened).session
        assertEquals(SaveState.Untouched, editor.state.value.save)
        val blank = (editor.state.value.content.body as OpenedBody.Editable).document
        val paragraph = blank.blocks.single() as EditorBlock.Paragraph
        val typed = EditorDocument(listOf(paragraph.copy(text = RichText.of(InlineNode.Text("Привет")))))

        editor.editDocument(typed, EditChange.Typing(paragraph.id), cache = null)
        val sent = withTimeout(10_000) { editor.state.first { it.serverId != null && it.save == SaveState.Saved } }

        assertEquals("srv-1", sent.serverId)
        assertEquals(typed, bodyOf(created.single()))

        editor.undo()
        assertEquals(blank, (editor.state.value.content.body as OpenedBody.Editable).document)
        editor.close()
        // The undone body was stored on close, for the background sender to sync.
        assertEquals(blank, bodyOf(Draft.of(rows.row(editor.localId)).local))
    }

    private fun bodyOf(snapshot: DraftSnapshot): EditorDocument =
        ((PostDraftFormat.decode(snapshot) as PostDraftRead.Read).content.body as OpenedBody.Editable).document

    private class MemoryDrafts : DraftDao {
        private val table = MutableStateFlow<Map<String, DraftEntity>>(emptyMap())
        fun row(localId: String): DraftEntity = table.value.getValue(localId)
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
