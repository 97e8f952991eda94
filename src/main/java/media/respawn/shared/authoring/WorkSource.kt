package media.respawn.shared.authoring

import media.respawn.shared.api.models.WorkPage
import media.respawn.shared.api.models.WorkScope
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.net.ApiResult

/** The two server operations the work list needs. */
interface WorkSource {
  /** One page of works at [scope], after [cursor]. */
  suspend fun page(scope: WorkScope, cursor: String?): ApiResult<WorkPage>

  /** Deletes the work of [kind] identified by [serverId]. */
  suspend fun delete(kind: DraftKind, serverId: String): ApiResult<Unit>
}
