/*
 * Wraps an offline database and a storage root path, fetching its DAOs once at construction and
 * offering write transactions through the OfflineTransactions interface.
 */
package media.respawn.shared.offline

import androidx.room3.withWriteTransaction
import kotlinx.io.files.Path
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.bookmarks.BookmarkDao

/**
 * Offline database and storage root.
 */
internal class OfflineStorage internal constructor(
    val database: OfflineDatabase,
    val root: Path,
) {
    val dao: OfflineDao = database.dao()
    val bookmarkDao: BookmarkDao = database.bookmarks()
    val draftDao: DraftDao = database.drafts()
    val transactions: OfflineTransactions = object : OfflineTransactions {
        override suspend fun write(block: suspend () -> Unit) {
            // DAO writes made inside block commit together, or roll back if block throws.
            database.withWriteTransaction { block() }
        }
    }
}
