package media.respawn.shared.authoring

import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage

/** One tab's paging state. */
data class WorkListState(
  val listed: Boolean,
  val loading: PagedListStage?,
  val failure: PagedListFailure?,
  val endReached: Boolean,
  val canLoadMore: Boolean,
  val revision: Long,
)
