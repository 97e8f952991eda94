package media.respawn.app.ui.article

import media.respawn.shared.net.ApiResult

/**
 * One part of the afterword, which is loading, loaded or failed.
 *
 * [Loaded] carries whatever the call returned, empty list included, so that loading
 * and empty stay apart.
 */
sealed interface AfterwordPart<out T> {
    /** A request is in flight. */
    data object Loading : AfterwordPart<Nothing>

    /**
     * T is covariant, so Loaded<RelatedPosts> is an AfterwordPart<RelatedPosts> beside the
     * Nothing-typed states.
     */
    data class Loaded<out T>(
        val value: T,
    ) : AfterwordPart<T>

    /**
     * Typed Nothing, so one Failed fits a part of any type.
     */
    data class Failed(
        val failure: ApiResult.Failure,
    ) : AfterwordPart<Nothing>
}
