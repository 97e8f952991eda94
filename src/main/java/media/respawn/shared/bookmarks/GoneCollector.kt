package media.respawn.shared.bookmarks

/** Marks bookmarks whose posts are reported gone. */
private class GoneCollector(private val bookmarks: Bookmarks) {
    /**
     * Collects [BookmarkCopies.gone] and marks each reported post gone in
     * the local store, reporting a failure instead of throwing it.
     */
    suspend fun collect() {
        // Ids are marked one at a time, in emission order, until the flow ends.
        bookmarks.copies.gone.collect { postId ->
            bookmarks.storing("Bookmark $postId: marking it gone failed") { bookmarks.markGone(postId) }
        }
    }
}
