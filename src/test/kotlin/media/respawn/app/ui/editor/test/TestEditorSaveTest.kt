package media.respawn.app.ui.editor.test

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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.drafts.CreatedDraft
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
import media.respawn.shared.authoring.test.StoredTestRead
import media.respawn.shared.authoring.test.TestEditorFormat
import media.respawn.shared.authoring.test.TestEditorOpening
import media.respawn.shared.authoring.test.TestEditors
import media.respawn.shared.authoring.test.TestType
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

/** The test editor's Save: a title typed in the editor is flushed to the draft and sent to the site. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TestEditorSaveTest {

    private val session = DraftSession("user-1", 1)
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = session
        override val changes: Flow<DraftSession?> = MutableStateFlow(session)
    }
    private var ids = 0
    private val drafts = Drafts(MemoryDrafts(), sessions, System::currentTimeMillis) { "id-${++ids}" }
    private val sent = mutableListOf<DraftSnapshot>()
    private val transport = object : DraftTransport {
        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> {
            sent += snapshot
            return ApiResult.Success(CreatedDraft("test-1", RemoteDraft("r1", snapshot), CreationReplay.Created))
        }
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")
        override suspend fun write(serverId: String, baseRevision: String, snapshot: DraftSnapshot, overwrite: Boolean) =
            ApiResult.Success(Guarded.Done(SavedDraft("r${sent.size + 1}"))).also { sent += snapshot }
        override suspend fun submit(serverId: String, baseRevision: String): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> =
            error("not submitted here")
        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }

    // The rights read goes to a closed port and fails, which leaves the editor as it is.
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
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() {
        scope.cancel()
        http.close()
    }

    @Test
    fun savingSendsTheTitleTypedInTheEditor() = runBlocking {
        val editors = TestEditors(EditorTestsApi(client), drafts, sync, rules, System::currentTimeMillis, scope)
        val test = (editors.create(TestType.Quiz) as TestEditorOpening.Opened).session
        val editor = TestDocumentEditor(
            test.state, test::edit, EditorImageUpload { _, _ -> error("no pictures here") }, System::currentTimeMillis, scope,
        )

        editor.edit { it.withInfo(it.info.copy(title = "Угадай игру по кадру")) }
        withTimeout(10_000) { saveTestEditor(editor, test) }

        assertEquals("test-1", test.state.value.serverId)
        val last = TestEditorFormat.read(sent.last()) as StoredTestRead.Read
        assertEquals("Угадай игру по кадру", last.document.info.title)
        test.close()
    }

    private class MemoryDrafts : DraftDao {
        private val table = MutableStateFlow<Map<String, DraftEntity>>(emptyMap())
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
