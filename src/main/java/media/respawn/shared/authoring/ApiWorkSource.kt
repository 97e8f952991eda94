package media.respawn.shared.authoring

import kotlin.Unit
import media.respawn.shared.api.models.WorkPage
import media.respawn.shared.api.models.WorkScope
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.net.ApiResult

/** The network side of the authored works: one page of the work index API, one work deleted. */
class ApiWorkSource(
    private val meta: EditorMetaApi,
    private val posts: EditorPostsApi,
    private val tests: EditorTestsApi,
) : WorkSource {

    /**
     * Only the cursor and scope are forwarded; the first two filters are always passed as null.
     */
    override suspend fun page(scope: WorkScope, cursor: String?): ApiResult<WorkPage> =
        meta.works(null, null, cursor, scope)

    /**
     * The when has no else, so a new DraftKind won't compile until it gets a delete call here.
     */
    override suspend fun delete(kind: DraftKind, serverId: String): ApiResult<Unit> = when (kind) {
        DraftKind.Post -> posts.delete(serverId)
        DraftKind.Test -> tests.delete(serverId)
    }
}
