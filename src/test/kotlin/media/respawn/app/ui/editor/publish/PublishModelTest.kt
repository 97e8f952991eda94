package media.respawn.app.ui.editor.publish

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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.authoring.EditorImageUploader
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.EditorTaxonomyCache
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
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.PostEditors
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.Guarded
import media.respawn.shared.net.apiJson
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesSource
import media.respawn.shared.upload.RawBodyUploader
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

    private val session = DraftSession("user-1", 1)
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = session
        override val changes: Flow<DraftSession?> = MutableStateFlow(session)
    }
    private var ids = 0
    private val drafts = Drafts(MemoryDrafts(), sessions, System::currentTimeMillis) { "id-${++ids}" }
    private val submitted = mutableListOf<String>()
    private val transport = object : DraftTransport {
        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> =
            ApiResult.Success(CreatedDraft("post-1", RemoteDraft("r1", snapshot), CreationReplay.Created))
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")
        override suspend fun write(serverId: String, baseRevision: String, snapshot: DraftSnapshot, overwrite: Boolean) =
            ApiResult.Success(Guarded.Done(SavedDraft("r2")))
        override suspend fun submit(serverId: String, baseRevision: String): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> {
            submitted += serverId
            return ApiResult.Success(Guarded.Done(SubmissionOutcome.Moderation))
        }
        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }

    // Presence and reads go to a closed port and fail open.
    private val http = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(apiJson) }
        defaultRequest { url("http://127.0.0.1:9/api/v1/") }
    }
    private val client = ApiClient(http, http.engine, { }, { }, ContractViolations { _, _, _, _ -> }, Dispatchers.Default)
    private val accepted = UgcRulesStatus(true, "3", "3", null, "https://app.example/rules")
    private val rules = UgcRules(
        object : UgcRulesSource {
            override suspend fun status(): ApiResult<UgcRulesStatus> = ApiResult.Success(accepted)
            override suspend fun accept(version: String): ApiResult<UgcRulesStatus> = error("already accepted")
        },
        ContractViolations { _, _, _, _ -> },
    )
    private val sync = DraftSync(drafts, sessions, { transport }, System::currentTimeMillis, newKey = { "key-${++ids}" })
    private val meta = EditorMetaApi(client)
    private val editors = PostEditors(
        EditorPostsApi(client), meta, drafts, sync, sessions, rules, System::currentTimeMillis,
        newInstanceId = { "instance-1" },
    )
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() {
        scope.cancel()
        http.close()
    }

    @Test
    fun submitSendsTheDraftForReview() = runBlocking {
        val editor = (editors.create(scope) as PostEditorOpen.Opened).session
        val host = editor.asPublishHost()
        val content = host.state.value.content
        host.editFields(content.fields.copy(title = "Десять лучших игр года"), content.display)
        withTimeout(10_000) { host.state.first { it.serverId != null && it.save == SaveState.Saved } }

        val services = PublishEnvironment(
            EditorTaxonomyCache(meta), meta, EditorImageUploader(RawBodyUploader(client)), rules, System::currentTimeMillis,
        )
        val covers = CoverUploads(
            services, EditorVideoUpload { _, _ -> error("no video here") }, scope, System::currentTimeMillis,
            UploadWires(), MutableStateFlow(false),
        ) { }
        val model = PublishModel(host, services, covers, scope)

        model.submit()
        val sent = withTimeout(10_000) {
            while (model.sent == null && model.notice == null) delay(20)
            model.sent
        }

        assertNull(model.notice)
        assertEquals(listOf("post-1"), submitted)
        // The post's own status comes from the site's read of it, which nothing answers here.
        assertEquals(PublishSent(SentAs.Unknown, null), sent)
        assertEquals(SaveState.Submitted("post-1"), host.state.value.save)
        editor.close()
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
