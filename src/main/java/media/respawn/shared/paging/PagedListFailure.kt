package media.respawn.shared.paging

import media.respawn.shared.net.ApiResult

/** A failure plus the stage it happened at. */
data class PagedListFailure(val stage: PagedListStage, val failure: ApiResult.Failure)
