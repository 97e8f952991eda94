/*
 * Stores and reads offline-saved articles and their media files. It uses two SQLite tables:
 * saved_article, matched on owner and article_id, and saved_media, matched on owner, article_id
 * and media_key. Writes go through two upsert adapters or plain DELETE statements, and each runs
 * in a write transaction on the RoomDatabase passed to the constructor. One-shot reads run
 * read-only outside a transaction and copy each row by hand into an entity or row class. The
 * observe methods return Flows that run their query again whenever Room reports a change to a
 * watched table. The summary and state queries share one size expression: the byte lengths of both
 * JSON columns plus the summed size_bytes of the article's media rows.
 */
package media.respawn.shared.offline

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "DEPRECATION", "DEPRECATION", "DEPRECATION", "REDUNDANT_PROJECTION",
        "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNCHECKED_CAST",
        "UnnecessaryOptInAnnotation")
/**
 * Implements OfflineDao on top of the given RoomDatabase. Every method opens its connection
 * through __db, so all reads and writes share that database's connection pool and change tracking.
 */
public class OfflineDao_Impl(
    private val __db: RoomDatabase,
) : OfflineDao {
    /**
     * Upsert for saved_article, built from an insert adapter and an update adapter. Room's upsert
     * tries the INSERT first and, if it fails on a uniqueness conflict, runs the UPDATE for the
     * same entity instead. Both adapters must therefore list the columns in the same order and
     * bind the same values.
     */
    private val __upsertAdapterOfSavedArticleEntity: EntityUpsertAdapter<SavedArticleEntity> =
            EntityUpsertAdapter<SavedArticleEntity>(object : EntityInsertAdapter<SavedArticleEntity>() {
        // The 17 placeholders match the column list by position, so bind index 1 is owner and 17
        // is pictures_on_metered. Adding or reordering a column means changing this string and
        // both bind methods together.
        protected override fun createQuery(): String = "INSERT INTO `saved_article` (`owner`,`article_id`,`title`,`category`,`cover_key`,`dto_version`,`article_json`,`pending_json`,`source`,`status`,`media_status`,`failure`,`revision`,`saved_at`,`last_read_at`,`fetched_at`,`pictures_on_metered`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Binds every field of the entity; the non-null Kotlin String and Long fields are bound
        // directly without checks.
        protected override fun bind(statement: SQLiteStatement, entity: SavedArticleEntity) {
            statement.bindText(1, entity.owner)
            statement.bindText(2, entity.articleId)
            statement.bindText(3, entity.title)
            statement.bindText(4, entity.category)
            // Each nullable field is read once into a local and then bound as SQL NULL or as text,
            // because bindText takes a non-null String.
            val _tmpCoverKey: String? = entity.coverKey
            if (_tmpCoverKey == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpCoverKey)
            }
            // dto_version and revision are Int in the entity but SQLite stores integers as 64-bit,
            // so they are widened with toLong before binding.
            statement.bindLong(6, entity.dtoVersion.toLong())
            val _tmpArticleJson: String? = entity.articleJson
            if (_tmpArticleJson == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpArticleJson)
            }
            val _tmpPendingJson: String? = entity.pendingJson
            if (_tmpPendingJson == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpPendingJson)
            }
            statement.bindText(9, entity.source)
            statement.bindText(10, entity.status)
            val _tmpMediaStatus: String? = entity.mediaStatus
            if (_tmpMediaStatus == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpMediaStatus)
            }
            val _tmpFailure: String? = entity.failure
            if (_tmpFailure == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpFailure)
            }
            statement.bindLong(13, entity.revision.toLong())
            statement.bindLong(14, entity.savedAt)
            statement.bindLong(15, entity.lastReadAt)
            statement.bindLong(16, entity.fetchedAt)
            // The Boolean is stored as 1 or 0. article() turns it back into a Boolean by testing
            // for non-zero, so any stored value other than 0 reads back as true.
            val _tmp: Int = if (entity.picturesOnMetered) 1 else 0
            statement.bindLong(17, _tmp.toLong())
        }
    }
    , object : EntityDeleteOrUpdateAdapter<SavedArticleEntity>() {
        // The UPDATE used when the INSERT conflicts. It also rewrites owner and article_id, but
        // the WHERE clause gets the same two values, so the row's key never changes and only the
        // other 15 columns take new values.
        protected override fun createQuery(): String = "UPDATE `saved_article` SET `owner` = ?,`article_id` = ?,`title` = ?,`category` = ?,`cover_key` = ?,`dto_version` = ?,`article_json` = ?,`pending_json` = ?,`source` = ?,`status` = ?,`media_status` = ?,`failure` = ?,`revision` = ?,`saved_at` = ?,`last_read_at` = ?,`fetched_at` = ?,`pictures_on_metered` = ? WHERE `owner` = ? AND `article_id` = ?"

        // Placeholders 1 to 17 repeat the insert binding exactly; 18 and 19 fill the WHERE clause.
        protected override fun bind(statement: SQLiteStatement, entity: SavedArticleEntity) {
            statement.bindText(1, entity.owner)
            statement.bindText(2, entity.articleId)
            statement.bindText(3, entity.title)
            statement.bindText(4, entity.category)
            val _tmpCoverKey: String? = entity.coverKey
            if (_tmpCoverKey == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpCoverKey)
            }
            statement.bindLong(6, entity.dtoVersion.toLong())
            val _tmpArticleJson: String? = entity.articleJson
            if (_tmpArticleJson == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpArticleJson)
            }
            val _tmpPendingJson: String? = entity.pendingJson
            if (_tmpPendingJson == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpPendingJson)
            }
            statement.bindText(9, entity.source)
            statement.bindText(10, entity.status)
            val _tmpMediaStatus: String? = entity.mediaStatus
            if (_tmpMediaStatus == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpMediaStatus)
            }
            val _tmpFailure: String? = entity.failure
            if (_tmpFailure == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpFailure)
            }
            statement.bindLong(13, entity.revision.toLong())
            statement.bindLong(14, entity.savedAt)
            statement.bindLong(15, entity.lastReadAt)
            statement.bindLong(16, entity.fetchedAt)
            val _tmp: Int = if (entity.picturesOnMetered) 1 else 0
            statement.bindLong(17, _tmp.toLong())
            // These two binds select the row to update; without them the WHERE placeholders would
            // have no bound values.
            statement.bindText(18, entity.owner)
            statement.bindText(19, entity.articleId)
        }
    })

    /**
     * Upsert for saved_media; it works like the article adapter, but the row is matched on three
     * columns: owner, article_id and media_key.
     */
    private val __upsertAdapterOfSavedMediaEntity: EntityUpsertAdapter<SavedMediaEntity> =
            EntityUpsertAdapter<SavedMediaEntity>(object : EntityInsertAdapter<SavedMediaEntity>() {
        // Seven columns, all bound as non-null values: six as text and size_bytes as a Long.
        protected override fun createQuery(): String = "INSERT INTO `saved_media` (`owner`,`article_id`,`media_key`,`url`,`file_name`,`size_bytes`,`status`) VALUES (?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: SavedMediaEntity) {
            statement.bindText(1, entity.owner)
            statement.bindText(2, entity.articleId)
            statement.bindText(3, entity.mediaKey)
            statement.bindText(4, entity.url)
            statement.bindText(5, entity.fileName)
            statement.bindLong(6, entity.sizeBytes)
            statement.bindText(7, entity.status)
        }
    }
    , object : EntityDeleteOrUpdateAdapter<SavedMediaEntity>() {
        // Placeholders 8 to 10 repeat owner, article_id and media_key from the entity, so an
        // update never moves a media row to another article or key.
        protected override fun createQuery(): String = "UPDATE `saved_media` SET `owner` = ?,`article_id` = ?,`media_key` = ?,`url` = ?,`file_name` = ?,`size_bytes` = ?,`status` = ? WHERE `owner` = ? AND `article_id` = ? AND `media_key` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: SavedMediaEntity) {
            statement.bindText(1, entity.owner)
            statement.bindText(2, entity.articleId)
            statement.bindText(3, entity.mediaKey)
            statement.bindText(4, entity.url)
            statement.bindText(5, entity.fileName)
            statement.bindLong(6, entity.sizeBytes)
            statement.bindText(7, entity.status)
            statement.bindText(8, entity.owner)
            statement.bindText(9, entity.articleId)
            statement.bindText(10, entity.mediaKey)
        }
    })

    /**
     * Runs the upsert in a write transaction (read-only false, transaction true). This keeps the
     * insert attempt and any following update in one unit that other connections never see half
     * done.
     */
    public override suspend fun upsertArticle(entity: SavedArticleEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSavedArticleEntity.upsert(_connection, entity)
    }

    /**
     * Same pattern as upsertArticle: one media row inserted, or updated on a key conflict, inside
     * a write transaction.
     */
    public override suspend fun upsertMedia(entity: SavedMediaEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfSavedMediaEntity.upsert(_connection, entity)
    }

    /**
     * Emits every saved article of one owner as summary rows, newest last read first. Ties on
     * last_read_at are broken by article_id, so the order stays stable between emissions.
     * size_bytes casts each JSON column to BLOB so LENGTH counts bytes instead of characters, and
     * adds the article's media sizes. For example, 1200 bytes of article_json, a NULL pending_json
     * and media rows of 3000 and 500 give 0 + 1200 + 0 + 3500 = 4700. cover_file comes from a LEFT
     * JOIN that matches only a media row whose key equals cover_key and whose status is 'ready'.
     */
    public override fun observeSummaries(owner: String): Flow<List<SavedArticleSummaryRow>> {
        val _sql: String = """
        |
        |        SELECT a.owner, a.article_id, a.title, a.category, a.source, a.status, a.media_status, a.failure, a.saved_at,
        |            a.last_read_at, a.fetched_at, 
        |    IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
        |        + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0)
        |     AS size_bytes, m.file_name AS cover_file
        |        FROM saved_article AS a
        |        LEFT JOIN saved_media AS m
        |            ON m.owner = a.owner AND m.article_id = a.article_id AND m.media_key = a.cover_key AND m.status = 'ready'
        |        WHERE a.owner = ?
        |        ORDER BY a.last_read_at DESC, a.article_id
        |        
        """.trimMargin()
        // The Flow watches both saved_media and saved_article. A change to either one, such as a
        // media row becoming ready or a size changing, makes Room run this block again and emit a
        // fresh list.
        return createFlow(__db, false, arrayOf("saved_media", "saved_article")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQLite bind indices start at 1; this is the single placeholder in the WHERE
                // clause.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                // Result column indices start at 0 and are fixed by the order of the SELECT list,
                // not looked up by name. Reordering the SELECT without changing these numbers
                // would read the wrong columns.
                val _columnIndexOfOwner: Int = 0
                val _columnIndexOfArticleId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfCategory: Int = 3
                val _columnIndexOfSource: Int = 4
                val _columnIndexOfStatus: Int = 5
                val _columnIndexOfMediaStatus: Int = 6
                val _columnIndexOfFailure: Int = 7
                val _columnIndexOfSavedAt: Int = 8
                val _columnIndexOfLastReadAt: Int = 9
                val _columnIndexOfFetchedAt: Int = 10
                val _columnIndexOfSizeBytes: Int = 11
                val _columnIndexOfCoverFile: Int = 12
                // Starts empty, so an owner with no saved articles yields an empty list, not null.
                val _result: MutableList<SavedArticleSummaryRow> = mutableListOf()
                // step() moves to the next row and returns false after the last one, which ends
                // the loop.
                while (_stmt.step()) {
                    val _item: SavedArticleSummaryRow
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    // The columns that can be NULL are checked with isNull before getText, and a
                    // NULL becomes a Kotlin null.
                    val _tmpMediaStatus: String?
                    if (_stmt.isNull(_columnIndexOfMediaStatus)) {
                        _tmpMediaStatus = null
                    } else {
                        _tmpMediaStatus = _stmt.getText(_columnIndexOfMediaStatus)
                    }
                    val _tmpFailure: String?
                    if (_stmt.isNull(_columnIndexOfFailure)) {
                        _tmpFailure = null
                    } else {
                        _tmpFailure = _stmt.getText(_columnIndexOfFailure)
                    }
                    val _tmpSavedAt: Long
                    _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
                    val _tmpLastReadAt: Long
                    _tmpLastReadAt = _stmt.getLong(_columnIndexOfLastReadAt)
                    val _tmpFetchedAt: Long
                    _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
                    // size_bytes is read without a null check because every part of the sum is
                    // wrapped in IFNULL(..., 0). An article with no JSON and no media therefore
                    // reads as 0.
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    // cover_file is NULL when cover_key is NULL, when no media row has that key,
                    // or when the matching row's status is not 'ready'. In a SQL comparison a NULL
                    // cover_key never equals a media_key, so the join finds nothing.
                    val _tmpCoverFile: String?
                    if (_stmt.isNull(_columnIndexOfCoverFile)) {
                        _tmpCoverFile = null
                    } else {
                        _tmpCoverFile = _stmt.getText(_columnIndexOfCoverFile)
                    }
                    _item = SavedArticleSummaryRow(_tmpOwner,_tmpArticleId,_tmpTitle,_tmpCategory,_tmpSource,_tmpStatus,_tmpMediaStatus,_tmpFailure,_tmpSavedAt,_tmpLastReadAt,_tmpFetchedAt,_tmpSizeBytes,_tmpCoverFile)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the prepared statement even when stepping or reading
                // a column throws.
                _stmt.close()
            }
        }
    }

    /**
     * Single-article version of observeSummaries, with the same columns and size and cover rules.
     * It emits null while no saved_article row matches owner and article_id, for example after
     * deleteArticle.
     */
    public override fun observeSummary(owner: String, articleId: String): Flow<SavedArticleSummaryRow?> {
        val _sql: String = """
        |
        |        SELECT a.owner, a.article_id, a.title, a.category, a.source, a.status, a.media_status, a.failure, a.saved_at,
        |            a.last_read_at, a.fetched_at, 
        |    IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
        |        + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0)
        |     AS size_bytes, m.file_name AS cover_file
        |        FROM saved_article AS a
        |        LEFT JOIN saved_media AS m
        |            ON m.owner = a.owner AND m.article_id = a.article_id AND m.media_key = a.cover_key AND m.status = 'ready'
        |        WHERE a.owner = ? AND a.article_id = ?
        |        
        """.trimMargin()
        return createFlow(__db, false, arrayOf("saved_media", "saved_article")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The two placeholders are filled in WHERE-clause order: owner first, then
                // article_id.
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                val _columnIndexOfOwner: Int = 0
                val _columnIndexOfArticleId: Int = 1
                val _columnIndexOfTitle: Int = 2
                val _columnIndexOfCategory: Int = 3
                val _columnIndexOfSource: Int = 4
                val _columnIndexOfStatus: Int = 5
                val _columnIndexOfMediaStatus: Int = 6
                val _columnIndexOfFailure: Int = 7
                val _columnIndexOfSavedAt: Int = 8
                val _columnIndexOfLastReadAt: Int = 9
                val _columnIndexOfFetchedAt: Int = 10
                val _columnIndexOfSizeBytes: Int = 11
                val _columnIndexOfCoverFile: Int = 12
                val _result: SavedArticleSummaryRow?
                if (_stmt.step()) {
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpMediaStatus: String?
                    if (_stmt.isNull(_columnIndexOfMediaStatus)) {
                        _tmpMediaStatus = null
                    } else {
                        _tmpMediaStatus = _stmt.getText(_columnIndexOfMediaStatus)
                    }
                    val _tmpFailure: String?
                    if (_stmt.isNull(_columnIndexOfFailure)) {
                        _tmpFailure = null
                    } else {
                        _tmpFailure = _stmt.getText(_columnIndexOfFailure)
                    }
                    val _tmpSavedAt: Long
                    _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
                    val _tmpLastReadAt: Long
                    _tmpLastReadAt = _stmt.getLong(_columnIndexOfLastReadAt)
                    val _tmpFetchedAt: Long
                    _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    val _tmpCoverFile: String?
                    if (_stmt.isNull(_columnIndexOfCoverFile)) {
                        _tmpCoverFile = null
                    } else {
                        _tmpCoverFile = _stmt.getText(_columnIndexOfCoverFile)
                    }
                    _result = SavedArticleSummaryRow(_tmpOwner,_tmpArticleId,_tmpTitle,_tmpCategory,_tmpSource,_tmpStatus,_tmpMediaStatus,_tmpFailure,_tmpSavedAt,_tmpLastReadAt,_tmpFetchedAt,_tmpSizeBytes,_tmpCoverFile)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot snapshot of every saved article across all owners, oldest saved_at first, with
     * owner and article_id as tie-breakers. has_pending is computed in SQL as 1 or 0 from whether
     * pending_json is set, so the JSON itself is never loaded. size_bytes uses the same
     * byte-length-plus-media sum as the summaries.
     */
    public override suspend fun states(): List<SavedArticleStateRow> {
        val _sql: String = """
        |
        |        SELECT a.owner, a.article_id, a.source, a.status, a.media_status, a.dto_version,
        |            a.pending_json IS NOT NULL AS has_pending, a.saved_at, a.last_read_at, a.fetched_at,
        |            
        |    IFNULL(LENGTH(CAST(a.article_json AS BLOB)), 0) + IFNULL(LENGTH(CAST(a.pending_json AS BLOB)), 0)
        |        + IFNULL((SELECT SUM(s.size_bytes) FROM saved_media AS s WHERE s.owner = a.owner AND s.article_id = a.article_id), 0)
        |     AS size_bytes
        |        FROM saved_article AS a
        |        ORDER BY a.saved_at, a.owner, a.article_id
        |        
        """.trimMargin()
        // Read-only and outside a transaction, because the query only reads.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfOwner: Int = 0
                val _columnIndexOfArticleId: Int = 1
                val _columnIndexOfSource: Int = 2
                val _columnIndexOfStatus: Int = 3
                val _columnIndexOfMediaStatus: Int = 4
                val _columnIndexOfDtoVersion: Int = 5
                val _columnIndexOfHasPending: Int = 6
                val _columnIndexOfSavedAt: Int = 7
                val _columnIndexOfLastReadAt: Int = 8
                val _columnIndexOfFetchedAt: Int = 9
                val _columnIndexOfSizeBytes: Int = 10
                val _result: MutableList<SavedArticleStateRow> = mutableListOf()
                while (_stmt.step()) {
                    val _item: SavedArticleStateRow
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpMediaStatus: String?
                    if (_stmt.isNull(_columnIndexOfMediaStatus)) {
                        _tmpMediaStatus = null
                    } else {
                        _tmpMediaStatus = _stmt.getText(_columnIndexOfMediaStatus)
                    }
                    val _tmpDtoVersion: Int
                    // dto_version comes back as a 64-bit value and is narrowed to Int with toInt.
                    _tmpDtoVersion = _stmt.getLong(_columnIndexOfDtoVersion).toInt()
                    val _tmpHasPending: Boolean
                    // has_pending holds 1 or 0 from the IS NOT NULL test; 1 becomes true and 0
                    // becomes false.
                    _tmpHasPending = _stmt.getLong(_columnIndexOfHasPending).toInt() != 0
                    val _tmpSavedAt: Long
                    _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
                    val _tmpLastReadAt: Long
                    _tmpLastReadAt = _stmt.getLong(_columnIndexOfLastReadAt)
                    val _tmpFetchedAt: Long
                    _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    _item = SavedArticleStateRow(_tmpOwner,_tmpArticleId,_tmpSource,_tmpStatus,_tmpMediaStatus,_tmpDtoVersion,_tmpHasPending,_tmpSavedAt,_tmpLastReadAt,_tmpFetchedAt,_tmpSizeBytes)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the highest revision across all saved articles, or null when there are none.
     */
    public override suspend fun maxRevision(): Int? {
        val _sql: String = "SELECT MAX(revision) FROM saved_article"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int?
                if (_stmt.step()) {
                    val _tmp: Int?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0).toInt()
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Loads the full entity for one owner and article_id, or null if no row matches. Unlike the
     * summary queries it uses SELECT *, so every column is found by name.
     */
    public override suspend fun article(owner: String, articleId: String): SavedArticleEntity? {
        val _sql: String = "SELECT * FROM saved_article WHERE owner = ? AND article_id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                // getColumnIndexOrThrow looks each column up by name and throws if it is missing.
                // This makes the mapping independent of the table's column order and fails fast if
                // the schema lacks a column.
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "article_id")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfCoverKey: Int = getColumnIndexOrThrow(_stmt, "cover_key")
                val _columnIndexOfDtoVersion: Int = getColumnIndexOrThrow(_stmt, "dto_version")
                val _columnIndexOfArticleJson: Int = getColumnIndexOrThrow(_stmt, "article_json")
                val _columnIndexOfPendingJson: Int = getColumnIndexOrThrow(_stmt, "pending_json")
                val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfMediaStatus: Int = getColumnIndexOrThrow(_stmt, "media_status")
                val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
                val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
                val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "saved_at")
                val _columnIndexOfLastReadAt: Int = getColumnIndexOrThrow(_stmt, "last_read_at")
                val _columnIndexOfFetchedAt: Int = getColumnIndexOrThrow(_stmt, "fetched_at")
                val _columnIndexOfPicturesOnMetered: Int =
                        getColumnIndexOrThrow(_stmt, "pictures_on_metered")
                val _result: SavedArticleEntity?
                if (_stmt.step()) {
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpCoverKey: String?
                    if (_stmt.isNull(_columnIndexOfCoverKey)) {
                        _tmpCoverKey = null
                    } else {
                        _tmpCoverKey = _stmt.getText(_columnIndexOfCoverKey)
                    }
                    val _tmpDtoVersion: Int
                    // Integer columns come back as Long; revision and dto_version are narrowed to
                    // Int to fit the entity fields.
                    _tmpDtoVersion = _stmt.getLong(_columnIndexOfDtoVersion).toInt()
                    val _tmpArticleJson: String?
                    if (_stmt.isNull(_columnIndexOfArticleJson)) {
                        _tmpArticleJson = null
                    } else {
                        _tmpArticleJson = _stmt.getText(_columnIndexOfArticleJson)
                    }
                    val _tmpPendingJson: String?
                    if (_stmt.isNull(_columnIndexOfPendingJson)) {
                        _tmpPendingJson = null
                    } else {
                        _tmpPendingJson = _stmt.getText(_columnIndexOfPendingJson)
                    }
                    val _tmpSource: String
                    _tmpSource = _stmt.getText(_columnIndexOfSource)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    val _tmpMediaStatus: String?
                    if (_stmt.isNull(_columnIndexOfMediaStatus)) {
                        _tmpMediaStatus = null
                    } else {
                        _tmpMediaStatus = _stmt.getText(_columnIndexOfMediaStatus)
                    }
                    val _tmpFailure: String?
                    if (_stmt.isNull(_columnIndexOfFailure)) {
                        _tmpFailure = null
                    } else {
                        _tmpFailure = _stmt.getText(_columnIndexOfFailure)
                    }
                    val _tmpRevision: Int
                    _tmpRevision = _stmt.getLong(_columnIndexOfRevision).toInt()
                    val _tmpSavedAt: Long
                    _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
                    val _tmpLastReadAt: Long
                    _tmpLastReadAt = _stmt.getLong(_columnIndexOfLastReadAt)
                    val _tmpFetchedAt: Long
                    _tmpFetchedAt = _stmt.getLong(_columnIndexOfFetchedAt)
                    val _tmpPicturesOnMetered: Boolean
                    val _tmp: Int
                    // pictures_on_metered is read as a number and turned into a Boolean: 0 is
                    // false and any other value is true, mirroring the 1 or 0 written by the
                    // upsert adapters.
                    _tmp = _stmt.getLong(_columnIndexOfPicturesOnMetered).toInt()
                    _tmpPicturesOnMetered = _tmp != 0
                    _result =
                            SavedArticleEntity(_tmpOwner,_tmpArticleId,_tmpTitle,_tmpCategory,_tmpCoverKey,_tmpDtoVersion,_tmpArticleJson,_tmpPendingJson,_tmpSource,_tmpStatus,_tmpMediaStatus,_tmpFailure,_tmpRevision,_tmpSavedAt,_tmpLastReadAt,_tmpFetchedAt,_tmpPicturesOnMetered)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot list of one article's media rows, sorted by media_key; it is empty when the article
     * has none or does not exist.
     */
    public override suspend fun media(owner: String, articleId: String): List<SavedMediaEntity> {
        val _sql: String = "SELECT * FROM saved_media WHERE owner = ? AND article_id = ? ORDER BY media_key"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                // Column positions are looked up by name because SELECT * does not fix their order
                // in this code.
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "article_id")
                val _columnIndexOfMediaKey: Int = getColumnIndexOrThrow(_stmt, "media_key")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "file_name")
                val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: MutableList<SavedMediaEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: SavedMediaEntity
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpMediaKey: String
                    _tmpMediaKey = _stmt.getText(_columnIndexOfMediaKey)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpFileName: String
                    _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    _item = SavedMediaEntity(_tmpOwner,_tmpArticleId,_tmpMediaKey,_tmpUrl,_tmpFileName,_tmpSizeBytes,_tmpStatus)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Flow version of media(). Only saved_media is watched, so a change to saved_article alone
     * does not trigger a new emission.
     */
    public override fun observeMedia(owner: String, articleId: String): Flow<List<SavedMediaEntity>> {
        val _sql: String = "SELECT * FROM saved_media WHERE owner = ? AND article_id = ? ORDER BY media_key"
        // The block runs once when the Flow is collected and again after each reported change to
        // saved_media. Each run prepares and closes its own statement.
        return createFlow(__db, false, arrayOf("saved_media")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfArticleId: Int = getColumnIndexOrThrow(_stmt, "article_id")
                val _columnIndexOfMediaKey: Int = getColumnIndexOrThrow(_stmt, "media_key")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "file_name")
                val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "size_bytes")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: MutableList<SavedMediaEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: SavedMediaEntity
                    val _tmpOwner: String
                    _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    val _tmpArticleId: String
                    _tmpArticleId = _stmt.getText(_columnIndexOfArticleId)
                    val _tmpMediaKey: String
                    _tmpMediaKey = _stmt.getText(_columnIndexOfMediaKey)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpFileName: String
                    _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                    val _tmpSizeBytes: Long
                    _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                    val _tmpStatus: String
                    _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                    _item = SavedMediaEntity(_tmpOwner,_tmpArticleId,_tmpMediaKey,_tmpUrl,_tmpFileName,_tmpSizeBytes,_tmpStatus)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes one article row matched on owner and article_id inside a write transaction. The
     * statement is against saved_article alone, and a key with no matching row changes nothing.
     */
    public override suspend fun deleteArticle(owner: String, articleId: String): Unit {
        val _sql: String = "DELETE FROM saved_article WHERE owner = ? AND article_id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                // A DELETE returns no rows, so one step() runs it, and its Boolean result is not
                // used.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every saved_article row for the given owner in one statement and one transaction; an
     * owner with no rows is a no-op.
     */
    public override suspend fun deleteOwner(owner: String): Unit {
        val _sql: String = "DELETE FROM saved_article WHERE owner = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes a single media row matched on all three key columns; other media rows of the same
     * article are untouched.
     */
    public override suspend fun deleteMedia(
        owner: String,
        articleId: String,
        mediaKey: String,
    ): Unit {
        // Placeholder order is owner, article_id, media_key, and the binds below must follow it.
        val _sql: String = "DELETE FROM saved_media WHERE owner = ? AND article_id = ? AND media_key = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, owner)
                _argIndex = 2
                _stmt.bindText(_argIndex, articleId)
                _argIndex = 3
                _stmt.bindText(_argIndex, mediaKey)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Room uses these lookups to find the type converters this DAO needs. Both return empty lists
     * because every column here maps directly to String, Long, Int or Boolean.
     */
    public companion object {
        public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

        public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
    }
}
