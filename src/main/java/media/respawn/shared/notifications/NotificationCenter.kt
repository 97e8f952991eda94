package media.respawn.shared.notifications

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.NotificationPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage

/**
 * The notification centre of the signed-in reader: the list, paged by cursor, and the unread
 * count shown on the bottom bar. Reads are marked optimistically and rolled back when the server
 * refuses them. Everything started for a session dies with [clear].
 */
class NotificationCenter internal constructor(
    private val source: NotificationSource,
    private val violations: ContractViolations,
    scope: CoroutineScope,
    private val report: (String, Throwable) -> Unit,
) {
    private val work = SessionWork(scope)
    private val mutableState = MutableStateFlow(NotificationCenterState.Initial)
    private val mutableUnread = MutableStateFlow(0)
    private val read = MutableSharedFlow<Collection<String>>(extraBufferCapacity = READ_BUFFER)

    // The cursor of the page after the last one shown; null before the first page and at the end.
    private var nextCursor: String? = null

    val state: StateFlow<NotificationCenterState> = mutableState.asStateFlow()

    /** The unread count as the server last told it, less the reads marked since. */
    val unread: StateFlow<Int> = mutableUnread.asStateFlow()

    /**
     * Ids the server holds as read: read here, read elsewhere and seen so on a page. The push tray
     * follows it to take away what is already read.
     */
    val readByServer: Flow<Collection<String>> = read.asSharedFlow()

    /** The screen is shown: the first page on the first visit, otherwise a sync. */
    fun open() {
        if (!mutableState.value.started) load(PagedListStage.First) else sync()
    }

    /** Brings the unread count, and the list once shown, up to date. */
    fun sync() {
        work.launch { refreshUnread() }
        if (mutableState.value.started) load(PagedListStage.Refresh)
    }

    /** Loads the list again, as after a block changed what may be shown. */
    fun reload() {
        val current = mutableState.value
        if (!current.started) return
        load(if (current.items.isEmpty()) PagedListStage.First else PagedListStage.Refresh)
    }

    fun retry() {
        val current = mutableState.value
        val stage = current.failure?.stage ?: if (current.refreshFailure != null) PagedListStage.Refresh else return
        load(stage)
    }

    fun loadMore() {
        if (mutableState.value.canLoadMore) load(PagedListStage.More)
    }

    /** Marks one notification read; one already read in the list is left alone. */
    fun markRead(id: String) {
        val item = mutableState.value.items.firstOrNull { it.notification.id == id }
        if (item != null && !item.unread) return
        setUnread(setOf(id), false)
        if (item != null) mutableUnread.update { (it - 1).coerceAtLeast(0) }
        work.launch {
            when (val result = source.markRead(listOf(id))) {
                is ApiResult.Success -> {
                    mutableUnread.value = result.value.unread
                    read.tryEmit(listOf(id))
                }
                is ApiResult.Failure -> refused(setOfNotNull(id.takeIf { item != null }), result)
            }
        }
    }

    /** Marks read everything up to the newest notification shown. */
    fun markAllRead() {
        val items = mutableState.value.items
        val newest = items.maxOfOrNull { it.notification.createdAt } ?: return
        val marked = items.filter { it.unread }.mapTo(LinkedHashSet()) { it.notification.id }
        setUnread(marked, false)
        work.launch {
            when (val result = source.markReadBefore(newest)) {
                is ApiResult.Success -> {
                    mutableUnread.value = result.value.unread
                    if (marked.isNotEmpty()) read.tryEmit(marked)
                }
                is ApiResult.Failure -> refused(marked, result)
            }
        }
    }

    fun dismissActionFailure() {
        mutableState.update { it.copy(actionFailure = null) }
    }

    /** Forgets the reader's notifications and stops the work started for them. */
    suspend fun clear() {
        work.end()
        nextCursor = null
        mutableState.value = NotificationCenterState.Initial
        mutableUnread.value = 0
    }

    private fun load(stage: PagedListStage) {
        val before = mutableState.value
        // One load at a time; the one in flight brings the news.
        if (before.loading != null) return
        mutableState.update {
            it.copy(
                loading = stage,
                failure = null,
                refreshing = stage == PagedListStage.Refresh,
                refreshFailure = if (stage == PagedListStage.Refresh) null else it.refreshFailure,
            )
        }
        work.launch {
            val cursor = if (stage == PagedListStage.More) nextCursor else null
            when (val result = checked(source.page(cursor), cursor)) {
                is ApiResult.Success -> {
                    val page = result.value
                    val fresh = page.items.map { NotificationItem(it, unread = it.readAt == null) }
                    nextCursor = page.nextCursor
                    mutableState.update { current ->
                        current.copy(
                            items = if (stage == PagedListStage.More) {
                                (current.items + fresh).distinctBy { it.notification.id }
                            } else {
                                fresh
                            },
                            endReached = page.nextCursor == null,
                            loading = null,
                            failure = null,
                            refreshing = false,
                            refreshFailure = null,
                            revision = current.revision + 1,
                        )
                    }
                    val seenRead = page.items.filter { it.readAt != null }.map { it.id }
                    if (seenRead.isNotEmpty()) read.tryEmit(seenRead)
                }
                is ApiResult.Failure -> {
                    if (result is ApiResult.ProtocolViolation) {
                        report("Notification centre: $stage page failed", IllegalStateException(result.reason))
                    }
                    mutableState.update { current ->
                        if (stage == PagedListStage.Refresh) {
                            current.copy(loading = null, refreshing = false, refreshFailure = result)
                        } else {
                            current.copy(loading = null, failure = PagedListFailure(stage, result))
                        }
                    }
                }
            }
        }
    }

    private suspend fun refreshUnread() {
        when (val result = source.unreadCount()) {
            is ApiResult.Success -> {
                val count = result.value.unread
                if (count < 0) {
                    violations.violation(ContractOperation.GET_UNREAD_NOTIFICATION_COUNT, HTTP_OK, "unread is $count")
                } else {
                    mutableUnread.value = count
                }
            }
            // The count shown stays as it was.
            is ApiResult.Failure -> Unit
        }
    }

    /** A page whose next cursor is the one it was asked with would page forever. */
    private fun checked(
        result: ApiResult<NotificationPage>,
        cursor: String?,
    ): ApiResult<NotificationPage> {
        val page = (result as? ApiResult.Success)?.value ?: return result
        if (cursor != null && page.nextCursor == cursor) {
            return violations.violation(ContractOperation.LIST_NOTIFICATIONS, HTTP_OK, "nextCursor repeats the cursor sent")
        }
        return result
    }

    private fun setUnread(ids: Set<String>, unread: Boolean) {
        if (ids.isEmpty()) return
        mutableState.update { current ->
            current.copy(
                items = current.items.map { item ->
                    if (item.notification.id in ids) item.copy(unread = unread) else item
                },
            )
        }
    }

    /** The server refused a read: the items turn unread again and the count is asked anew. */
    private suspend fun refused(ids: Set<String>, failure: ApiResult.Failure) {
        setUnread(ids, true)
        mutableState.update { it.copy(actionFailure = failure) }
        refreshUnread()
    }

    private companion object {
        const val HTTP_OK = 200
        const val READ_BUFFER = 16
    }
}
