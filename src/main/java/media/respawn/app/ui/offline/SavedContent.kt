package media.respawn.app.ui.offline

import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.SavedArticle

/** The read model the shelf draws: the bookmarks to show first (joined to their saved entry when
 *  there is one), then the other things kept in Recent the reader has not bookmarked. */
internal data class SavedContent(val bookmarks: List<SavedBookmark>, val recent: List<SavedArticle>, val sizeBytes: Long) {

    val empty: Boolean get() = bookmarks.isEmpty() && recent.isEmpty()

    companion object {
        /** Null while a list is still loading. A signed-out account has no bookmarks to load, so it
         *  builds. */
        internal fun of(entries: List<SavedArticle>?, bookmarks: List<Bookmark>?, signedIn: Boolean): SavedContent? {
            // A signed-out reader never waits on bookmarks, so only a null entries list holds the
            // build back.
            if (entries == null || (signedIn && bookmarks == null)) return null
            val listed = if (signedIn) bookmarks.orEmpty() else emptyList()
            // For entries sharing an id, the later one wins.
            val byId = entries.associateBy { it.id }
            // Recent drops bookmarked ids so no article shows twice; the size still sums every
            // entry, shown or not.
            val bookmarkedIds = listed.map { it.postId }.toSet()
            return SavedContent(
                bookmarks = listed.map { SavedBookmark(it, byId[it.postId]) },
                recent = entries.filter { it.source == OfflineSource.Recent && it.id !in bookmarkedIds },
                sizeBytes = entries.sumOf { it.sizeBytes },
            )
        }
    }
}
