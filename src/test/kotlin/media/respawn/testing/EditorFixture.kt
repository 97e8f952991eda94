package media.respawn.testing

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
import media.respawn.app.authoring.MemoryDraftDao
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.authoring.post.PostEditors
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.Guarded
import media.respawn.shared.net.apiJson
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesSource
import java.io.Closeable

/**
 * An editor's surroundings without the site: one signed-in person's drafts in memory, a draft
 * sender that gives each created draft the server id [createdId] and sends for review, and an
 * [ApiClient] whose calls (presence, rights, reads) go to a closed port, where they fail open.
 * The rules answer [rulesStatus] when asked (and fail the test when there is none).
 */
internal class EditorFixture(
    private val createdId: String = "srv-1",
    rulesStatus: UgcRulesStatus? = null,
) : Closeable {
    private val session = DraftSession("user-1", 1)
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = session
        override val changes: Flow<DraftSession?> = MutableStateFlow(session)
    }
    private var ids = 0
    val rows = MemoryDraftDao()
    val drafts = Drafts(rows, sessions, System::currentTimeMillis) { "id-${++ids}" }

    /** Every snapshot the draft sender sent, created or written. */
    val sent = mutableListOf<DraftSnapshot>()

    /** The snapshots of the drafts created on the site. */
    val created = mutableListOf<DraftSnapshot>()

    /** The server ids of the drafts sent for review. */
    val submitted = mutableListOf<String>()

    private val transport = object : DraftTransport {
        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> {
            created += snapshot
            sent += snapshot
            return ApiResult.Success(CreatedDraft(createdId, RemoteDraft("r1", snapshot), CreationReplay.Created))
        }
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")
        override suspend fun write(serverId: String, baseRevision: String, snapshot: DraftSnapshot, overwrite: Boolean) =
            ApiResult.Success(Guarded.Done(SavedDraft("r${sent.size + 1}"))).also { sent += snapshot }
        override suspend fun submit(serverId: String, baseRevision: String): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> {
            submitted += serverId
            return ApiResult.Success(Guarded.Done(SubmissionOutcome.Moderation))
        }
        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }

    private val http = HttpClient(OkHttp) {
        install(ContentNegotiation) { json(apiJson) }
        defaultRequest { url("http://127.0.0.1:9/api/v1/") }
    }
    val client = ApiClient(http, http.engine, { }, { }, ContractViolations { _, _, _, _ -> }, Dispatchers.Default)
    val rules = UgcRules(
        object : UgcRulesSource {
            override suspend fun status(): ApiResult<UgcRulesStatus> = ApiResult.Success(rulesStatus ?: error("not asked here"))
            override suspend fun accept(version: String): ApiResult<UgcRulesStatus> = error("not asked here")
        },
        ContractViolations { _, _, _, _ -> },
    )
    val sync = DraftSync(drafts, sessions, { transport }, System::currentTimeMillis, newKey = { "key-${++ids}" })
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The post editors over these drafts, reading the editor's metadata through [meta]. */
    fun postEditors(meta: EditorMetaApi = EditorMetaApi(client)) = PostEditors(
        EditorPostsApi(client), meta, drafts, sync, sessions, rules, System::currentTimeMillis,
        newInstanceId = { "instance-1" },
    )

    override fun close() {
        scope.cancel()
        http.close()
    }
}
