package media.respawn.shared.bookmarks

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
internal interface BookmarkDao {
    @Query("SELECT * FROM bookmark WHERE postId = :postId")
    fun observe(postId: String): Flow<BookmarkEntity?>

    /** Only the rows that are shown: a pending wish outranks the last known state. */
    @Query("SELECT * FROM bookmark WHERE COALESCE(wanted, bookmarked) = 1 ORDER BY bookmarkedAt DESC")
    fun observeAll(): Flow<List<BookmarkEntity>>

    /**
     * Returns every row, including those neither bookmarked nor wanted, unlike observeAll, which
     * keeps only shown rows.
     */
    @Query("SELECT * FROM bookmark")
    suspend fun all(): List<BookmarkEntity>

    @Query("SELECT * FROM bookmark WHERE postId = :postId")
    suspend fun get(postId: String): BookmarkEntity?

    @Upsert
    suspend fun upsert(bookmark: BookmarkEntity)

    /**
     * Removes the row with any unsettled wish it carries.
     */
    @Query("DELETE FROM bookmark WHERE postId = :postId")
    suspend fun delete(postId: String)

    @Query("DELETE FROM bookmark")
    suspend fun deleteAll()

    /**
     * Reads only BookmarkSyncEntity.ROW_ID; null until a sync point has been stored.
     */
    @Query("SELECT * FROM bookmark_sync WHERE id = 1")
    suspend fun sync(): BookmarkSyncEntity?

    @Upsert
    suspend fun upsertSync(sync: BookmarkSyncEntity)

    @Query("DELETE FROM bookmark_sync")
    suspend fun deleteSync()
}
