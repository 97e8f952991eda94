package media.respawn.shared.bookmarks

import android.database.SQLException

import java.io.IOException

/** Runs one local store step, reporting a store failure instead of throwing it. */
private class BookmarkStoring(private val bookmarks: Bookmarks, private val what: String, private val block: suspend () -> Any?) {
    /**
     * Runs [block]; an `SQLException` or `IOException` is reported under
     * [what] and yields `null`, any other exception propagates.
     */
    suspend fun run() = try {
        // Only these two failure types are absorbed; cancellation and others propagate.
        block()
    } catch (failure: SQLException) {
        bookmarks.report(what, failure)
        // Callers cannot tell this null from a block that returned null.
        null
    } catch (failure: IOException) {
        bookmarks.report(what, failure)
        null
    }
}
