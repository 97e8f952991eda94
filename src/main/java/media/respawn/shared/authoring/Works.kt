/*
 * Loads the unfinished and published work lists from the server page by page, joins them with the
 * locally stored drafts into one sorted list of rows, and deletes works or drops their local
 * edits. Works keeps one paged list for each work scope. Its state flow combines both list states,
 * the drafts flow, the keys removed in this session, the keys being deleted and an optional
 * notice, and rebuilds the rows through stateOf and mergeWorks. delete marks a key as busy and
 * runs the removal in the scope. When it ends, it either hides the row or sets a notice. The
 * top-level helpers turn server items and drafts into AuthorWork rows with stages and local marks.
 */
package media.respawn.shared.authoring

import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import media.respawn.shared.api.PostStatusId
import media.respawn.shared.api.TestStatusId
import media.respawn.shared.api.models.PostWorkItem
import media.respawn.shared.api.models.TestWorkItem
import media.respawn.shared.api.models.UnknownWorkItem
import media.respawn.shared.api.models.WorkItem
import media.respawn.shared.api.models.WorkScope
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftState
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
     * One gate is shared by every paged list, so loads for both scopes pass through the same rate
     * limit.
     */
    private val gate = RateLimitGate(scope)
    /**
     * The map is built for every WorkScope entry. list() depends on each scope being present and
     * throws if one is missing.
     */
    private val lists =
        WorkScope.entries.associateWith { pagedList(it) }
    /**
     * Keys of works deleted in this session. Rows are filtered by this set, so a deleted work
     * disappears before the server list is refreshed.
     */
    private val removed = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Keys with a deletion in flight. delete also checks this set so a second request for the same
     * key is ignored.
     */
    private val deleting = MutableStateFlow<Set<String>>(emptySet())
    /**
     * The latest deletion failure, cleared by dismissNotice. A newer failure replaces an older
     * one.
     */
    private val notice = MutableStateFlow<WorksNotice?>(null)

    /**
     * The typed combine overload takes at most five flows, so deleting and notice are paired
     * first. The initial value uses the lists' current states with no drafts, and Eagerly starts
     * collecting at once in the scope.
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

    /**
     * tab.scope selects which of the two paged lists is extended.
     */
    fun loadMore(tab: WorkTab) = list(tab.scope).loadMore()

    fun retry(tab: WorkTab) = list(tab.scope).retry()

    fun delete(work: AuthorWork) {
        // Only rows that carry a removal may be deleted; any other row throws
        // IllegalArgumentException here.
        val removal = requireNotNull(work.removal) { "Work ${work.key} is not deleted from the list" }
        // Checked before the update, so repeated taps while a deletion runs start nothing new.
        if (work.key in deleting.value) return
        deleting.update { it + work.key }
        scope.launch {
            val failure = when (removal) {
                WorkRemoval.Work -> deleteNow(work)
                WorkRemoval.LocalEdits -> dropEdits(checkNotNull(work.localId))
            }
            // The key leaves deleting once the removal has returned, whether it succeeded or
            // failed.
            deleting.update { it - work.key }
            // Only a successful deletion of the whole work hides the row. Dropping local edits
            // leaves the server work listed, and the drafts flow updates that row instead.
            if (failure != null) notice.value = failure else if (removal == WorkRemoval.Work) removed.update { it + work.key }
        }
    }

    fun dismissNotice() {
        notice.value = null
    }

    /**
     * Dropped and Missing both count as success because no local copy remains. Closing and Locked
     * give a failure with no API result attached.
     */
    internal suspend fun dropEdits(localId: String): WorksNotice.DeleteFailed? = when (
        sync.dropLocal(localId)
    ) {
        LocalDrop.Dropped, LocalDrop.Missing -> null
        is LocalDrop.Closing, LocalDrop.Locked -> WorksNotice.DeleteFailed(null)
    }

    /**
     * A work that has a local draft is deleted only through sync and returns before the direct
     * server call. Only works without a draft reach source.delete.
     */
    internal suspend fun deleteNow(work: AuthorWork): WorksNotice.DeleteFailed? {
        val localId = work.localId
        if (localId != null) {
            return when (val outcome = sync.delete(localId)) {
                // Missing counts as success because the draft is already gone.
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
        // Without a local draft the work must have a server id; checkNotNull throws otherwise.
        return when (val result = source.delete(work.kind, checkNotNull(work.serverId))) {
            is ApiResult.Success -> null
            is ApiResult.Error -> if (
                result.error.code == ApiErrorCode.GONE || result.error.code == ApiErrorCode.NOT_FOUND
            ) {
                // GONE and NOT_FOUND mean the server no longer holds the work, so the row is
                // removed as if the delete had succeeded.
                null
            } else {
                WorksNotice.DeleteFailed(result)
            }
            is ApiResult.Failure -> WorksNotice.DeleteFailed(result)
        }
    }

    private fun list(scope: WorkScope): PagedList<WorkItem> =
        checkNotNull(lists[scope])

    /**
     * The parameter is named workScope so that the coroutine scope field can still be passed as
     * scope. A successful page is rewrapped as a CursorPage, and failures are passed through.
     */
    private fun pagedList(workScope: WorkScope): PagedList<WorkItem> =
        PagedList(
            scope = scope,
            gate = gate,
            idOf = ::itemKey,
            fetch = { cursor ->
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
        // Null, not an empty list, tells mergeWorks that this list is not known yet. While the
        // unfinished list is unknown, every unclaimed draft is kept.
        val unfinishedItems = if (unfinishedState.listed) unfinished.items else null
        val publishedItems = if (publishedState.listed) published.items else null
        return WorksState(
            rows = mergeWorks(unfinishedItems, publishedItems, drafts).filterNot { it.key in removed },
            unfinished = unfinishedState,
            published = publishedState,
            deleting = deleting,
            notice = notice,
        )
    }

    private companion object {
        /**
         * A list counts as listed if it has items, or if it has loaded before (revision > 0) and
         * is neither loading nor failing its first page. Example: revision 1, no items, loading
         * First gives false, so drafts that carry server ids stay visible during the refresh.
         */
        fun PagedListState<out WorkItem>.listState() = WorkListState(
            listed = items.isNotEmpty() || (revision > 0 && loading != PagedListStage.First && failure?.stage != PagedListStage.First),
            loading = loading,
            failure = failure,
            endReached = endReached,
            canLoadMore = canLoadMore,
            revision = revision,
        )

        /**
         * Posts and tests use different key prefixes, so the same id in both kinds gives two keys.
         * Unknown items are keyed by kind alone, so all unknown items of one kind share one key.
         */
        fun itemKey(item: WorkItem): String = when (item) {
            is PostWorkItem -> "${DraftKind.Post.key}/${item.id}"
            is TestWorkItem -> "${DraftKind.Test.key}/${item.id}"
            is UnknownWorkItem -> "unknown/${item.kind}"
        }
    }
}

/**
 * Merges the server's published and unfinished works with the local drafts into
 * one list. A draft that carries a server id is joined to the server row of the
 * same (kind, id); other drafts become rows of their own. Known works are sorted
 * newest first, with one row per key; unknown kinds follow, one per key.
 */
internal fun mergeWorks(
    unfinished: List<WorkItem>?,
    published: List<WorkItem>?,
    local: List<Draft>,
): List<WorkRow> {
    // Drafts without a server id cannot be joined. If two drafts share a (kind, serverId),
    // associateBy keeps the last one.
    val byServerId = local.filter { it.serverId != null }.associateBy { it.kind to it.serverId }
    // Local ids of drafts joined to a server row, so the same draft is not added again as a
    // separate row.
    val claimed = mutableSetOf<String>()
    val works = mutableListOf<AuthorWork>()
    val unknownWorks = LinkedHashMap<String, UnknownWork>()
    // Published items come first. Because the first row per key wins, a work present in both lists
    // appears as published. The tab is kept as the fallback for unknown statuses.
    for ((item, tab) in published.orEmpty().map { it to WorkTab.Published } +
        unfinished.orEmpty().map { it to WorkTab.Drafts }) {
        when (item) {
            is PostWorkItem -> {
                val draft = byServerId[DraftKind.Post to item.id]?.also { claimed += it.localId }
                works += postWork(item, draft, tab)
            }
            is TestWorkItem -> {
                val draft = byServerId[DraftKind.Test to item.id]?.also { claimed += it.localId }
                works += testWork(item, draft, tab)
            }
            is UnknownWorkItem -> {
                val work = UnknownWork(item.kind, tab)
                // getOrPut keeps the first unknown row per key, in first-seen order.
                unknownWorks.getOrPut(work.key) { work }
            }
        }
    }

    // Unclaimed drafts stand alone. Before the unfinished list is known every
    // unclaimed draft is kept; afterwards a draft with a server id is kept only
    // while it still carries a local mark.
    local.filter { it.localId !in claimed && (unfinished == null || it.serverId == null || markOf(it) != null) }
        .forEach { works += localWork(it) }

    // The first row for each key wins.
    return works.distinctBy { it.key }.sortedByDescending { it.updatedAt } + unknownWorks.values
}

/**
 * An unknown raw status keeps the raw value and the tab the item came from. The draft's title is
 * used only while it has unsent changes; otherwise a missing server title becomes an empty string.
 */
private fun postWork(item: PostWorkItem, draft: Draft?, otherwise: WorkTab): AuthorWork {
    val stage = when (val status = PostStatusId.fromRaw(item.status)) {
        PostStatusId.Draft -> WorkStage.Draft
        PostStatusId.Pending -> WorkStage.Review
        PostStatusId.Rejected -> WorkStage.Rejected(item.rejectionReason)
        PostStatusId.Published -> WorkStage.Published(scheduled = false)
        PostStatusId.Scheduled -> WorkStage.Published(scheduled = true)
        is PostStatusId.Unknown -> WorkStage.Unknown(status.raw, otherwise)
    }
    return AuthorWork(
        kind = DraftKind.Post,
        serverId = item.id,
        localId = draft?.localId,
        title = unsentTitle(draft) ?: item.title.orEmpty(),
        cover = item.cover,
        stage = stage,
        hasLiveDraft = item.hasLiveDraft,
        questionCount = null,
        updatedAt = latest(item.updatedAt, draft),
        local = draft?.let(::markOf),
    )
}

/**
 * Like postWork, but tests have no scheduled status, never report a live draft and carry a
 * question count.
 */
private fun testWork(item: TestWorkItem, draft: Draft?, otherwise: WorkTab): AuthorWork {
    val stage = when (val status = TestStatusId.fromRaw(item.status)) {
        TestStatusId.Draft -> WorkStage.Draft
        TestStatusId.Pending -> WorkStage.Review
        TestStatusId.Rejected -> WorkStage.Rejected(item.rejectionReason)
        TestStatusId.Published -> WorkStage.Published(scheduled = false)
        is TestStatusId.Unknown -> WorkStage.Unknown(status.raw, otherwise)
    }
    return AuthorWork(
        kind = DraftKind.Test,
        serverId = item.id,
        localId = draft?.localId,
        title = unsentTitle(draft) ?: item.title,
        cover = item.cover,
        stage = stage,
        hasLiveDraft = false,
        questionCount = item.questionCount,
        updatedAt = latest(item.updatedAt, draft),
        local = draft?.let(::markOf),
    )
}

/**
 * A draft with a server id that no server row claimed is shown as OnDevice; a draft with no server
 * id is shown as Draft. It has no cover, and its millisecond timestamp becomes the row time.
 */
private fun localWork(draft: Draft) = AuthorWork(
    kind = draft.kind,
    serverId = draft.serverId,
    localId = draft.localId,
    title = draft.title,
    cover = null,
    stage = if (draft.serverId == null) WorkStage.Draft else WorkStage.OnDevice,
    hasLiveDraft = false,
    questionCount = null,
    updatedAt = Instant.fromEpochMilliseconds(draft.updatedAt),
    local = markOf(draft),
)

/** The draft's title while it has unsent changes, else null. */
private fun unsentTitle(draft: Draft?): String? = draft?.takeIf { it.hasUnsent }?.title

/** The later of the server's time and the time of the draft's unsent changes. */
private fun latest(server: Instant, draft: Draft?): Instant {
    // Only unsent changes can move the row's time. Example: server time 1000 ms and unsent draft
    // time 2000 ms give 2000 ms; the same draft without unsent changes gives 1000 ms.
    val local = draft?.takeIf { it.hasUnsent }?.updatedAt?.let(Instant::fromEpochMilliseconds)
    return if (local != null && local > server) local else server
}

/**
 * Null means there is nothing to flag. mergeWorks uses this null to drop a fully synced draft with
 * a server id once the unfinished list is known.
 */
private fun markOf(draft: Draft): LocalMark? = when (draft.state) {
    DraftState.Deleting -> LocalMark.Deleting
    DraftState.Conflict, DraftState.StateConflict -> LocalMark.Conflict
    DraftState.Gone -> LocalMark.Gone
    DraftState.Rejected -> LocalMark.Refused
    DraftState.Active, DraftState.Submitting ->
        when {
            // Never created on the server yet.
            draft.serverId == null -> LocalMark.NotCreated
            // The server knows this draft, but it holds local changes that have not been sent yet.
            draft.hasUnsent -> LocalMark.Unsent
            else -> null
        }
}
