/*
 * Pairs a revision with an epoch and is passed as the since point when paging.
 */
package media.respawn.shared.bookmarks

data class BookmarkSyncPoint(val revision: Int, val epoch: String)
