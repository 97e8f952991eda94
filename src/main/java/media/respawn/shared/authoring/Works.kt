package media.respawn.shared.authoring

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import media.respawn.shared.api.models.PostWorkItem
import media.respawn.shared.api.models.TestWorkItem
import media.respawn.shared.api.models.UnknownWorkItem
import media.respawn.shared.api.models.WorkItem
import media.respawn.shared.api.models.WorkScope
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.LocalDrop
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState

/**
 * Loads the unfinished and published work lists, merges local drafts into them, and deletes works
 * or drops their local edits.
 */
class Works(
    private val source: WorkSource,
    drafts: Drafts,
    private val sync: DraftSync,
    private val scope: CoroutineScope,
) {
    /**
     * One gate is shared so both lists' requests are rate limited together.
     */
    private val gate = RateLimitGate(scope)
    private val lists =
        WorkScope.entries.associateWith { pagedList(it) }
    /**
     * Keys of works deleted here, hidden from the merged items before any list reload.
     */
    private val removed = MutableStateFlow<Set<String>>(emptySet())
    private val deleting = MutableStateFlow<Set<String>>(emptySet())
    private val notice = MutableStateFlow<WorksNotice?>(null)

    /**
     * Typed combine takes at most five flows, so deleting and notice are paired into one.
     */
    val state: StateFlow<WorksState> = combine(
        list(WorkScope.UNFINISHED).state,
        list(WorkScope.PUBLISHED).state,
        drafts.observe(),
        removed,
        combine(deleting, notice) { deleting, notice -> deleting to notice },
    ) { unfinished, published, local, removed, activity ->
        stateOf(unfinished, published, local, removed, activity.first, activity.second)
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        stateOf(list(WorkScope.UNFINISHED).state.value, list(WorkScope.PUBLISHED).state.value, emptyList(), emptySet(), emptySet(), null),
    )

    /** Refreshes every work list when the screen is shown. */
    fun onShown() {
        lists.values.forEach(PagedList<WorkItem>::refresh)
    }

    fun loadMore(tab: WorkTab) = list(tab.scope).loadMore()

    fun retry(tab: WorkTab) = list(tab.scope).retry()

    fun delete(work: AuthorWork) {
        // Callers may only delete works that carry a removal; otherwise this throws.
        val removal = requireNotNull(work.removal) { "Work ${work.key} is not deleted from the list" }
        // Ignores repeat taps while a removal for the same key is running.
        if (work.key in deleting.value) return
        deleting.update { it + work.key }
        scope.launch {
            val failure = when (removal) {
                WorkRemoval.Work -> deleteNow(work)
                WorkRemoval.LocalEdits -> dropEdits(checkNotNull(work.localId))
            }
            deleting.update { it - work.key }
            // Only a whole-work deletion hides the item; dropping local edits leaves the work
            // listed.
            if (failure != null) notice.value = failure else if (removal == WorkRemoval.Work) removed.update { it + work.key }
        }
    }

    fun dismissNotice() {
        notice.value = null
    }

    internal suspend fun dropEdits(localId: String): WorksNotice.DeleteFailed? = when (
        sync.dropLocal(localId)
    ) {
        // A draft that is already missing counts as dropped.
        LocalDrop.Dropped, LocalDrop.Missing -> null
        is LocalDrop.Closing, LocalDrop.Locked -> WorksNotice.DeleteFailed(null)
    }

    internal suspend fun deleteNow(work: AuthorWork): WorksNotice.DeleteFailed? {
        val localId = work.localId
        // Works with a local draft are deleted through sync and never reach the server call below.
        if (localId != null) {
            return when (val outcome = sync.delete(localId)) {
                SyncOutcome.Deleted, SyncOutcome.Missing -> null
                is SyncOutcome.Failed -> WorksNotice.DeleteFailed(outcome.failure)
                is SyncOutcome.Stopped,
                is SyncOutcome.Wait,
                is SyncOutcome.Submitted,
                SyncOutcome.Settled,
                SyncOutcome.Superseded,
                SyncOutcome.Locked,
                -> WorksNotice.DeleteFailed(null)
            }
        }
        // GONE and NOT_FOUND count as success because the work is already gone, so it is still
        // hidden.
        return when (val result = source.delete(work.kind, checkNotNull(work.serverId))) {
            is ApiResult.Success -> null
            is ApiResult.Error -> if (
                result.error.code == ApiErrorCode.GONE || result.error.code == ApiErrorCode.NOT_FOUND
            ) {
                null
            } else {
                WorksNotice.DeleteFailed(result)
            }
            is ApiResult.Failure -> WorksNotice.DeleteFailed(result)
        }
    }

    /**
     * Every WorkScope gets a list at construction, so this never fails.
     */
    private fun list(scope: WorkScope): PagedList<WorkItem> =
        checkNotNull(lists[scope])

    private fun pagedList(workScope: WorkScope): PagedList<WorkItem> =
        PagedList(
            scope = scope,
            gate = gate,
            key = ::itemKey,
            load = { cursor ->
                when (val result = source.page(workScope, cursor)) {
                    is ApiResult.Success -> ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                    is ApiResult.Failure -> result
                }
            },
        )

    private fun stateOf(
        unfinished: PagedListState<out WorkItem>,
        published: PagedListState<out WorkItem>,
        drafts: List<Draft>,
        removed: Set<String>,
        deleting: Set<String>,
        notice: WorksNotice?,
    ): WorksState {
        val unfinishedState = unfinished.listState()
        val publishedState = published.listState()
        // Items stay hidden until the list has content or its first page has settled.
        val unfinishedItems = if (unfinishedState.listed) unfinished.items else null
        val publishedItems = if (publishedState.listed) published.items else null
        return WorksState(
            items = mergeWorks(unfinishedItems, publishedItems, drafts).filterNot { it.key in removed },
            unfinished = unfinishedState,
            published = publishedState,
            deleting = deleting,
            notice = notice,
        )
    }

    private companion object {
        fun PagedListState<out WorkItem>.listState() = WorkListState(
            listed = items.isNotEmpty() || (revision > 0 && loading != PagedListStage.First && failure?.stage != PagedListStage.First),
            loading = loading,
            failure = failure,
            endReached = endReached,
            canLoadMore = canLoadMore,
            revision = revision,
        )

        /**
         * Keys are prefixed by kind so a post and a test with the same id stay distinct.
         */
        fun itemKey(item: WorkItem): String = when (item) {
            is PostWorkItem -> "${DraftKind.Post.key}/${item.id}"
            is TestWorkItem -> "${DraftKind.Test.key}/${item.id}"
            is UnknownWorkItem -> "unknown/${item.kind}"
        }
    }
}
