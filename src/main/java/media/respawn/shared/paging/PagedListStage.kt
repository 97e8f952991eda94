package media.respawn.shared.paging

/** Which load is in flight or failed: the first page, a subsequent page, or a refresh. */
enum class PagedListStage { First, More, Refresh }
