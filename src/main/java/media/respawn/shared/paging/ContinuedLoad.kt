package media.respawn.shared.paging

import media.respawn.shared.net.ApiResult

/** What a continued list yielded: fresh entries to append (already de-duped) or a typed failure. */
sealed interface ContinuedLoad<out T> {
    /**
     * Items can be empty, for instance when every fetched entry was already shown.
     */
    data class Appended<T>(val items: List<T>, val endReached: Boolean) : ContinuedLoad<T>
    data class Failed(val failure: ApiResult.Failure) : ContinuedLoad<Nothing>
}
