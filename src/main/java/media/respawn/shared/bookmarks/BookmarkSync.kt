/*
 * Sync status as one of three states, where only Failed carries the API failure.
 */
package media.respawn.shared.bookmarks

import media.respawn.shared.net.ApiResult

/** Where the server's word stands. */
internal sealed interface BookmarkSync {
    data object Idle : BookmarkSync
    data object Running : BookmarkSync

    data class Failed(val failure: ApiResult.Failure) : BookmarkSync
}
