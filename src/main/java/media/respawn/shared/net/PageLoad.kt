package media.respawn.shared.net

/**
 * Result of fetching a paginated list page: loaded items plus whether the end was reached, an
 * already-complete list, a failure, or a required restart of pagination.
 */
public sealed interface PageLoad<out T> {
    public data class Loaded<T>(
        val items: List<T>,
        val endReached: Boolean,
    ) : PageLoad<T>

    /** The list is already complete; no further page was requested. */
    public data object AlreadyComplete : PageLoad<Nothing>

    /**
     * Because T is declared out, the Nothing-typed variants fit a PageLoad of any item type.
     */
    public data class Failed(val failure: ApiResult.Failure) : PageLoad<Nothing>

    /** Pagination must restart from the first page. */
    public data object RestartRequired : PageLoad<Nothing>
}
