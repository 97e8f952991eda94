/*
 * Room data-access queries for saved articles and their media rows, each keyed by owner and
 * article id. Upserts write single rows, suspend queries return one-off snapshots, and Flow
 * queries emit again whenever the tables they read change. Every size_bytes column is computed in
 * SQL rather than stored, so it always reflects the current media rows.
 */
package media.respawn.shared.offline

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
internal interface OfflineDao {
    /**
     * Inserts the row, or updates the existing row with the same primary key.
     */
    @Upsert
    suspend fun upsertArticle(article: SavedArticleEntity)

    @Upsert
    suspend fun upsertMedia(media: SavedMediaEntity)

    /**
     * Every saved article's state across all owners, oldest saved first.
     */
    @Query(
        """
        SELECT a.owner, a.article_id, a.source, a.status, a.media_status, a.dto_version,
            a.pending_json IS NOT NULL AS has_pending, a.saved_at, a.last_read_at, a.fetched_at,
            IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
                + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0) AS size_bytes
        FROM saved_article AS a
        ORDER BY a.saved_at, a.owner, a.article_id
        """,
    )
    /**
     * CAST to BLOB makes LENGTH count bytes, not characters, and IFNULL turns a missing JSON or an
     * article with no media into 0; for example, 1200 bytes of article_json, null pending_json and
     * media of 300 and 500 bytes give 2000. has_pending is 1 only when pending_json is non-null.
     */
    suspend fun states(): List<SavedArticleStateRow>

    /**
     * MAX yields NULL on an empty table, hence the nullable result.
     */
    @Query("SELECT MAX(revision) FROM saved_article")
    suspend fun maxRevision(): Int?

    @Query("SELECT * FROM saved_article WHERE owner = :owner AND article_id = :articleId")
    suspend fun article(owner: String, articleId: String): SavedArticleEntity?

    @Query("SELECT * FROM saved_media WHERE owner = :owner AND article_id = :articleId ORDER BY media_key")
    suspend fun media(owner: String, articleId: String): List<SavedMediaEntity>

    /**
     * Most recently read first; article_id breaks ties between equal last_read_at values, so equal
     * timestamps keep a stable order.
     */
    @Query(
        """
        SELECT a.owner, a.article_id, a.title, a.category, a.source, a.status, a.media_status, a.failure, a.saved_at,
            a.last_read_at, a.fetched_at, IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
                + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0) AS size_bytes, m.file_name AS cover_file
        FROM saved_article AS a
        LEFT JOIN saved_media AS m
            ON m.owner = a.owner AND m.article_id = a.article_id AND m.media_key = a.cover_key AND m.status = 'ready'
        WHERE a.owner = :owner
        ORDER BY a.last_read_at DESC, a.article_id
        """,
    )
    /**
     * The LEFT JOIN keeps articles whose cover media is absent or not 'ready', and cover_file is
     * null for them.
     */
    fun observeSummaries(owner: String): Flow<List<SavedArticleSummaryRow>>

    /**
     * Same columns and join as observeSummaries, narrowed to one article.
     */
    @Query(
        """
        SELECT a.owner, a.article_id, a.title, a.category, a.source, a.status, a.media_status, a.failure, a.saved_at,
            a.last_read_at, a.fetched_at, IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
                + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0) AS size_bytes, m.file_name AS cover_file
        FROM saved_article AS a
        LEFT JOIN saved_media AS m
            ON m.owner = a.owner AND m.article_id = a.article_id AND m.media_key = a.cover_key AND m.status = 'ready'
        WHERE a.owner = :owner AND a.article_id = :articleId
        """,
    )
    /**
     * Emits null while no row matches, and a row again if the article is saved later.
     */
    fun observeSummary(owner: String, articleId: String): Flow<SavedArticleSummaryRow?>

    /**
     * media_key gives a fixed order.
     */
    @Query("SELECT * FROM saved_media WHERE owner = :owner AND article_id = :articleId ORDER BY media_key")
    fun observeMedia(owner: String, articleId: String): Flow<List<SavedMediaEntity>>

    /**
     * Removes article rows only; their media rows go with them through the cascading foreign key.
     */
    @Query("DELETE FROM saved_article WHERE owner = :owner")
    suspend fun deleteOwner(owner: String)

    @Query("DELETE FROM saved_article WHERE owner = :owner AND article_id = :articleId")
    suspend fun deleteArticle(owner: String, articleId: String)

    /**
     * Removing a media row lowers the size_bytes that the summary and state queries report for its
     * article.
     */
    @Query("DELETE FROM saved_media WHERE owner = :owner AND article_id = :articleId AND media_key = :mediaKey")
    suspend fun deleteMedia(owner: String, articleId: String, mediaKey: String)
}
