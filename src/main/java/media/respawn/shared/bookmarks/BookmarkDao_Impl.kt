/*
 * Stores bookmark rows and a sync-state row in SQLite through Room, and turns them back into
 * Kotlin objects. Writes go through two upsert adapters and run in a writable transaction. Each
 * adapter pairs an INSERT with an UPDATE keyed on the row's id. One-shot reads run read-only
 * without a transaction, and the Flow reads re-run their query whenever the bookmark table
 * changes. Every bookmark read finds its seven columns by name and decodes them the same way:
 * integers become Booleans by comparing with zero, and nullable columns are checked for NULL
 * before they are read.
 */
package media.respawn.shared.bookmarks

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements BookmarkDao on one RoomDatabase. The adapters are built once in the constructor and
 * reused on every write. Each query method prepares, runs and closes its own statement, so no
 * statement is shared between calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "ArrayInDataClass", "LocalVariableName", "REDUNDANT_PROJECTION")
internal class BookmarkDao_Impl(
  __db: RoomDatabase,
) : BookmarkDao {
  /**
   * Shared by every method: it is passed to performSuspending for one-shot work and to createFlow
   * for observed queries.
   */
  private val __db: RoomDatabase

  /**
   * Writes BookmarkEntity rows. The insert half binds seven values, and when that insert hits a
   * uniqueness conflict, Room's upsert adapter falls back to the update half keyed on post_id.
   */
  private val __upsertAdapterOfBookmarkEntity: EntityUpsertAdapter<BookmarkEntity>

  /**
   * Same insert-then-update pairing for the bookmark_sync table, keyed on id instead of post_id.
   */
  private val __upsertAdapterOfBookmarkSyncEntity: EntityUpsertAdapter<BookmarkSyncEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfBookmarkEntity = EntityUpsertAdapter<BookmarkEntity>(object : EntityInsertAdapter<BookmarkEntity>() {
      // Placeholders are numbered from 1 in the order of this column list, so bind() below must
      // follow the same order. Adding a column means changing the list and the binds together.
      protected override fun createQuery(): String = "INSERT INTO `bookmark` (`post_id`,`bookmarked`,`wanted`,`gone`,`bookmarked_at`,`title`,`category`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.postId)
        // Booleans are stored as integers: 1 for true and 0 for false.
        val _tmp: Int = if (entity.bookmarked) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpWanted: Boolean? = entity.wanted
        // wanted has three states: NULL when there is no pending wish, otherwise 0 or 1. A null is
        // therefore bound as SQL NULL rather than folded into 0, which would read back as a wish
        // of false.
        val _tmp_1: Int? = _tmpWanted?.let { if (it) 1 else 0 }
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp_1.toLong())
        }
        val _tmp_2: Int = if (entity.gone) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        // bookmarked_at is bound as a raw Long. It drives the newest-first sort in every list
        // query below.
        statement.bindLong(5, entity.bookmarkedAt)
        val _tmpTitle: String? = entity.title
        // Optional text columns bind NULL when absent, so a missing title or category is stored as
        // NULL.
        if (_tmpTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTitle)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCategory)
        }
      }
    }
    , object : EntityDeleteOrUpdateAdapter<BookmarkEntity>() {
      // The SET list has the same seven values as the insert, plus post_id again for the WHERE
      // clause. Because post_id is also in SET, the update rewrites it with the value it already
      // has.
      protected override fun createQuery(): String = "UPDATE `bookmark` SET `post_id` = ?,`bookmarked` = ?,`wanted` = ?,`gone` = ?,`bookmarked_at` = ?,`title` = ?,`category` = ? WHERE `post_id` = ?"

      // Indexes 1 to 7 repeat the insert binding exactly, so an insert and a fallback update store
      // identical values for the same entity.
      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.postId)
        val _tmp: Int = if (entity.bookmarked) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpWanted: Boolean? = entity.wanted
        val _tmp_1: Int? = _tmpWanted?.let { if (it) 1 else 0 }
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp_1.toLong())
        }
        val _tmp_2: Int = if (entity.gone) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        statement.bindLong(5, entity.bookmarkedAt)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTitle)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCategory)
        }
        // Index 8 fills the WHERE placeholder: the row to update is found by the entity's own
        // post_id.
        statement.bindText(8, entity.postId)
      }
    }
    )
    this.__upsertAdapterOfBookmarkSyncEntity = EntityUpsertAdapter<BookmarkSyncEntity>(object : EntityInsertAdapter<BookmarkSyncEntity>() {
      // The sync row has three columns. epoch is bound with bindText and has no null branch, which
      // matches the non-null read in sync().
      protected override fun createQuery(): String = "INSERT INTO `bookmark_sync` (`id`,`revision`,`epoch`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkSyncEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.revision.toLong())
        statement.bindText(3, entity.epoch)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<BookmarkSyncEntity>() {
      // The update is keyed on id at index 4. sync() only reads the row whose id is 1, so an
      // entity must carry that id for its state to be read back.
      protected override fun createQuery(): String = "UPDATE `bookmark_sync` SET `id` = ?,`revision` = ?,`epoch` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkSyncEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.revision.toLong())
        statement.bindText(3, entity.epoch)
        statement.bindLong(4, entity.id.toLong())
      }
    }
    )
  }

  /**
   * Runs with isReadOnly false and inTransaction true, so the insert attempt and any fallback
   * update commit together.
   */
  public override suspend fun upsert(bookmark: BookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBookmarkEntity.upsert(_connection, bookmark)
  }

  /**
   * Same write mode as upsert. It replaces the sync state stored under the entity's id, or adds it
   * if none exists.
   */
  public override suspend fun upsertSync(entity: BookmarkSyncEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBookmarkSyncEntity.upsert(_connection, entity)
  }

  /**
   * Emits the whole bookmark table, newest bookmarked_at first. createFlow re-runs the query and
   * emits a fresh list each time the bookmark table is written, including by upsert and the
   * deletes below.
   */
  public override fun observeAll(): Flow<List<BookmarkEntity>> {
    // post_id breaks ties, so rows with the same timestamp keep a stable order. For example, two
    // rows at time 100 with ids a and b always come out as a, then b.
    val _sql: String = "SELECT * FROM bookmark ORDER BY bookmarked_at DESC, post_id"
    return createFlow(__db, false, arrayOf("bookmark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name because SELECT * returns them in table order. A missing
        // column throws here, before step() reads any row.
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        // step() returns false once the rows run out, so an empty table yields an empty list
        // rather than null.
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          // Any nonzero value reads as true: a stored 2 becomes true, and only 0 becomes false.
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          // The constructor arguments are positional, so their order must match BookmarkEntity's
          // parameter list.
          _item = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so the prepared statement is released even when a column lookup or a
        // read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the bookmark for postId, or null when no row matches. It re-emits after every write to
   * the bookmark table, including writes to other posts, so observers can get repeated equal
   * values.
   */
  public override fun observe(postId: String): Flow<BookmarkEntity?> {
    val _sql: String = "SELECT * FROM bookmark WHERE post_id = ?"
    return createFlow(__db, false, arrayOf("bookmark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is index 1. _argIndex is never advanced because there is only one
        // argument.
        _stmt.bindText(_argIndex, postId)
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: BookmarkEntity?
        if (_stmt.step()) {
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _result = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
        } else {
          // Null means no row. An observer sees it, for example, after delete removes this post.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same list and order as observeAll. It runs with isReadOnly true and
   * outside a transaction.
   */
  public override suspend fun all(): List<BookmarkEntity> {
    val _sql: String = "SELECT * FROM bookmark ORDER BY bookmarked_at DESC, post_id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        // Same decoding loop as observeAll, so every list method returns entities built by
        // identical rules.
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _item = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Examples of the rule below: wanted 0 with bookmarked 1 is hidden, because the wish to remove
   * wins. wanted 1 with bookmarked 0 is shown. wanted NULL with bookmarked 0 is hidden.
   */
  public override fun observeShown(): Flow<List<BookmarkEntity>> {
    // A pending wish outranks the last known state: a row is shown when wanted is 1, or when
    // wanted is NULL and bookmarked is 1.
    val _sql: String = "SELECT * FROM bookmark WHERE COALESCE(wanted, bookmarked) = 1 ORDER BY bookmarked_at DESC, post_id"
    // Watches only the bookmark table. Any upsert that changes wanted or bookmarked can move a row
    // into or out of the emitted list.
    return createFlow(__db, false, arrayOf("bookmark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _item = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits rows whose wanted holds 0 or 1, whatever bookmarked holds. A row drops out of the list
   * once its wanted is written back as NULL.
   */
  public override fun observePending(): Flow<List<BookmarkEntity>> {
    // Only rows that carry a wish not yet settled with the server.
    val _sql: String = "SELECT * FROM bookmark WHERE wanted IS NOT NULL ORDER BY bookmarked_at DESC, post_id"
    // Like the other flows, the query runs again whenever the bookmark table changes, even when no
    // pending row is affected.
    return createFlow(__db, false, arrayOf("bookmark")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _item = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observePending, with the identical query and order. It reads read-only
   * and without a transaction.
   */
  public override suspend fun changes(): List<BookmarkEntity> {
    val _sql: String = "SELECT * FROM bookmark WHERE wanted IS NOT NULL ORDER BY bookmarked_at DESC, post_id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          // The query filters out NULLs, so wanted is never null in this result. It is still
          // decoded as Boolean? to fit the entity's type.
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _item = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of a single bookmark by postId. It returns null when no row has that id.
   */
  public override suspend fun get(postId: String): BookmarkEntity? {
    val _sql: String = "SELECT * FROM bookmark WHERE post_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // postId is bound as text, so the comparison in the WHERE clause is against the stored
        // post_id text.
        _stmt.bindText(_argIndex, postId)
        val _columnIndexOfPostId: Int = getColumnIndexOrThrow(_stmt, "post_id")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "bookmarked")
        val _columnIndexOfWanted: Int = getColumnIndexOrThrow(_stmt, "wanted")
        val _columnIndexOfGone: Int = getColumnIndexOrThrow(_stmt, "gone")
        val _columnIndexOfBookmarkedAt: Int = getColumnIndexOrThrow(_stmt, "bookmarked_at")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _result: BookmarkEntity?
        if (_stmt.step()) {
          val _tmpPostId: String
          _tmpPostId = _stmt.getText(_columnIndexOfPostId)
          val _tmpBookmarked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          _tmpBookmarked = _tmp != 0
          val _tmpWanted: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfWanted)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfWanted).toInt()
          }
          _tmpWanted = _tmp_1?.let { it != 0 }
          val _tmpGone: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfGone).toInt()
          _tmpGone = _tmp_2 != 0
          val _tmpBookmarkedAt: Long
          _tmpBookmarkedAt = _stmt.getLong(_columnIndexOfBookmarkedAt)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          _result = BookmarkEntity(_tmpPostId,_tmpBookmarked,_tmpWanted,_tmpGone,_tmpBookmarkedAt,_tmpTitle,_tmpCategory)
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
   * Reads the sync state stored under id 1. Rows with any other id are never returned here, and
   * null means no row with id 1 exists yet.
   */
  public override suspend fun sync(): BookmarkSyncEntity? {
    val _sql: String = "SELECT * FROM bookmark_sync WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRevision: Int = getColumnIndexOrThrow(_stmt, "revision")
        val _columnIndexOfEpoch: Int = getColumnIndexOrThrow(_stmt, "epoch")
        val _result: BookmarkSyncEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // id and revision are stored as integers and narrowed to Int with toInt().
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpRevision: Int
          _tmpRevision = _stmt.getLong(_columnIndexOfRevision).toInt()
          val _tmpEpoch: String
          // epoch is read without a NULL check, matching the non-null bind in both sync adapters.
          _tmpEpoch = _stmt.getText(_columnIndexOfEpoch)
          _result = BookmarkSyncEntity(_tmpId,_tmpRevision,_tmpEpoch)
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
   * Removes the bookmark for postId in a writable transaction. When no row matches, nothing
   * changes and no error is raised.
   */
  public override suspend fun delete(postId: String) {
    val _sql: String = "DELETE FROM bookmark WHERE post_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, postId)
        // A DELETE returns no rows, so one step() runs it to completion; its result is not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears every bookmark row but leaves bookmark_sync untouched, so a full reset of both tables
   * also takes deleteSync. Every open flow on the bookmark table then emits an empty list or null.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM bookmark"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears every sync row, not just id 1. The next sync() therefore returns null until upsertSync
   * writes a row with id 1 again.
   */
  public override suspend fun deleteSync() {
    val _sql: String = "DELETE FROM bookmark_sync"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Same single-step execution as the other deletes. The statement is closed in finally
        // whether or not the step throws.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty because every column binds directly as an integer or as text, so no type
   * converters have to be supplied.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
