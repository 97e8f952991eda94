package media.respawn.shared.bookmarks

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
internal interface BookmarkDao {
    @Query("SELECT * FROM bookmark WHERE post_id = :postId")
    fun observe(postId: String): Flow<BookmarkEntity?>

    @Query("SELECT * FROM bookmark ORDER BY bookmarked_at DESC, post_id")
    fun observeAll(): Flow<List<BookmarkEntity>>

    /** Only the rows that are shown: a pending wish outranks the last known state. */
    @Query("SELECT * FROM bookmark WHERE COALESCE(wanted, bookmarked) = 1 ORDER BY bookmarked_at DESC, post_id")
    fun observeShown(): Flow<List<BookmarkEntity>>

    /** The rows whose wish is not yet settled with the server. */
    @Query("SELECT * FROM bookmark WHERE wanted IS NOT NULL ORDER BY bookmarked_at DESC, post_id")
    fun observePending(): Flow<List<BookmarkEntity>>

    @Query("SELECT * FROM bookmark WHERE wanted IS NOT NULL ORDER BY bookmarked_at DESC, post_id")
    suspend fun changes(): List<BookmarkEntity>

    /**
     * Returns every row, including those neither bookmarked nor wanted, unlike observeShown, which
     * keeps only shown rows.
     */
    @Query("SELECT * FROM bookmark ORDER BY bookmarked_at DESC, post_id")
    suspend fun all(): List<BookmarkEntity>

    @Query("SELECT * FROM bookmark WHERE post_id = :postId")
    suspend fun get(postId: String): BookmarkEntity?

    @Upsert
    suspend fun upsert(bookmark: BookmarkEntity)

    /**
     * Removes the row with any unsettled wish it carries.
     */
    @Query("DELETE FROM bookmark WHERE post_id = :postId")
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
