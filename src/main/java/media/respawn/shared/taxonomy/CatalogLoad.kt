/*
 * Tracks a catalog fetch as not started, in progress, holding a value, or failed with an API
 * failure.
 */
package media.respawn.shared.taxonomy

import media.respawn.shared.net.ApiResult

/**
 * The catalog's load state.
 */
sealed interface CatalogLoad<out T> {
    /**
     * Typed with Nothing, so the covariant out parameter lets this state stand in for any
     * CatalogLoad<T>.
     */
    data object NotLoaded : CatalogLoad<Nothing>
    data object Loading : CatalogLoad<Nothing>
    data class Loaded<T>(val value: T) : CatalogLoad<T>
    data class Failed(val failure: ApiResult.Failure) : CatalogLoad<Nothing>
}
