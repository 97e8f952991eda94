package media.respawn.shared.comments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.CursorPage
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.paging.PagedList
import media.respawn.shared.paging.PagedListState

/**
 * Async search for the sticker picker. Searching by text and selecting a category both re-show
 * through one paged list, guarded by this picker's [RateLimitGate].
 */
class GifPicker(
    private val source: CommentWriteSource,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow(
        GifPickerState("", null, PagedListState(emptyList(), false, null, null, 0L))
    )
    val state: StateFlow<GifPickerState> = mutableState.asStateFlow()

    /**
     * One gate for every list, so rate limiting carries across filter changes.
     */
    private val gate = RateLimitGate(scope)
    private var list: PagedList<GifSticker>? = null
    private var listScope: CoroutineScope? = null

    fun start() {
        // Builds the first list only; later filter changes go through search or selectCategory.
        if (list == null) show(state.value.query, state.value.category)
    }

    /**
     * Show the results for [query] (blank for the unfiltered set). No-ops when it is unchanged
     * and a list is already shown.
     */
    fun search(query: String) {
        if (query == state.value.query && list != null) return
        show(query, state.value.category)
    }

    /**
     * Show the results for [category] (`null` for no filter). No-ops when unchanged and a list
     * is already shown.
     */
    fun selectCategory(category: GifStickerCategory?) {
        if (category == state.value.category && list != null) return
        show(state.value.query, category)
    }

    fun loadMore() {
        list?.loadMore()
    }

    fun retry() {
        list?.retry()
    }

    private fun show(query: String, category: GifStickerCategory?) {
        // Drop the in-flight list — its state stops feeding the UI.
        listScope?.cancel("Another filter of the GIF picker")
        // Parented to the caller's job, so cancelling scope also stops the list, while cancelling
        // this scope on the next filter change leaves scope and the gate running.
        val next = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))
        val pagedList = PagedList(
            scope = next,
            gate = gate,
            idOf = GifSticker::id,
            fetch = { cursor ->
                when (val result = source.gifStickers(query.ifBlank { null }, category, cursor)) {
                    is ApiResult.Success ->
                        ApiResult.Success(CursorPage(result.value.items, result.value.nextCursor))
                    is ApiResult.Failure -> result
                }
            },
        )
        listScope = next
        list = pagedList
        // Publish the new filter at once, before the collector below first runs.
        mutableState.value = GifPickerState(query, category, pagedList.state.value)
        // Collected in the list's own scope, so a replaced list's late updates never reach state.
        next.launch { pagedList.state.collect { mutableState.value = GifPickerState(query, category, it) } }
        pagedList.start()
    }
}
