package media.respawn.app.ui.feed

import media.respawn.shared.net.ApiResult

/**
 * What the feed's first screen shows.
 *
 * - [Loading] — nothing to draw yet.
 * - [Failed] — the API returned a [failure].
 * - [Empty] — there are no entries.
 * - [Entries] — draw the list.
 */
sealed interface FeedFirstScreen {
    data object Loading : FeedFirstScreen

    data class Failed(val failure: ApiResult.Failure) : FeedFirstScreen

    data object Empty : FeedFirstScreen

    /**
     * Carries no list; the entries to draw are not part of this state.
     */
    data object Entries : FeedFirstScreen
}
