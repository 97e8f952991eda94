package media.respawn.shared.offline

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
internal interface OfflineDao {
    /**
     * Inserts the row, or replaces the one with the same primary key.
     */
    @Upsert
    suspend fun upsertArticle(article: SavedArticleEntity)

    @Upsert
    suspend fun upsertMedia(media: SavedMediaEntity)

    /**
     * Every saved article's state across all owners, read in one
     * transaction.
     */
    @Transaction
    @Query("SELECT * FROM offline_saved_articles")
    suspend fun states(): List<SavedArticleStateRow>

    /**
     * MAX yields NULL on an empty table, which is why the result is nullable.
     */
    @Query("SELECT MAX(revision) FROM offline_saved_articles")
    suspend fun maxRevision(): Int?

    @Query("SELECT article.* FROM offline_saved_articles AS article WHERE article.owner = :owner AND article.articleId = :articleId")
    suspend fun article(owner: String, articleId: String): SavedArticleEntity?

    @Query("SELECT media.* FROM offline_saved_media AS media JOIN offline_saved_articles AS article ON article.owner = media.owner AND article.articleId = media.articleId WHERE media.owner = :owner AND media.articleId = :articleId ORDER BY media.mediaKey")
    suspend fun media(owner: String, articleId: String): List<SavedMediaEntity>

    /**
     * articleId breaks ties between equal savedAt values, so equal timestamps keep a stable order.
     */
    @Query("SELECT article.* FROM offline_saved_articles AS article WHERE article.owner = :owner ORDER BY article.savedAt DESC, article.articleId DESC")
    fun observeSummaries(owner: String): Flow<List<SavedArticleSummaryRow>>

    @Query("SELECT article.* FROM offline_saved_articles AS article WHERE article.owner = :owner AND article.articleId = :articleId")
    fun observeSummary(owner: String, articleId: String): Flow<SavedArticleSummaryRow?>

    /**
     * The join hides media rows whose article row is gone. mediaKey gives a fixed order.
     */
    @Query("SELECT media.* FROM offline_saved_media AS media JOIN offline_saved_articles AS article ON article.owner = media.owner AND article.articleId = media.articleId WHERE media.owner = :owner AND media.articleId = :articleId ORDER BY media.mediaKey")
    fun observeMedia(owner: String, articleId: String): Flow<List<SavedMediaEntity>>

    /**
     * Removes article rows only. The media queries join on the article, so that owner's media
     * stops appearing.
     */
    @Query("DELETE FROM offline_saved_articles WHERE owner = :owner")
    suspend fun deleteOwner(owner: String)

    @Query("DELETE FROM offline_saved_articles WHERE owner = :owner AND articleId = :articleId")
    suspend fun deleteArticle(owner: String, articleId: String)

    @Query("DELETE FROM offline_saved_media WHERE owner = :owner AND articleId = :articleId AND mediaKey = :mediaKey")
    suspend fun deleteMedia(owner: String, articleId: String, mediaKey: String)
}
