/*
 * Stores and reads draft rows in the SQLite table `draft` through Room, mapping each row to a
 * 26-field DraftEntity and back. Writes go through one upsert adapter built in init, which pairs
 * an INSERT with an UPDATE keyed on local_id, and through three DELETE statements. Reads either
 * fetch one row, return a list of titles, or return Flows that rerun their query whenever the
 * draft table changes. Apart from upsert, each method prepares its statement on the connection
 * Room passes in, binds 1-based positional parameters, steps it and closes it in finally. The
 * column order used when binding must stay in step with the order of arguments passed to the
 * DraftEntity constructor.
 */
package media.respawn.shared.authoring.drafts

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

/**
 * Implements DraftDao on top of the given RoomDatabase. It holds no state besides the database and
 * the upsert adapter built once in init, and every method prepares its own statement on each call.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DraftDao_Impl(
  private val db: RoomDatabase,
) : DraftDao {
  /**
   * Combines the insert and update adapters defined below. It is built once and reused by every
   * upsert call.
   */
  private val upsertAdapterOfDraftEntity: EntityUpsertAdapter<DraftEntity>

  init {
    // Room's EntityUpsertAdapter runs the insert first. When the insert fails on a unique-key
    // conflict, it runs the update instead, so an existing row with the same local_id is
    // overwritten in place rather than deleted and reinserted.
    this.upsertAdapterOfDraftEntity = EntityUpsertAdapter<DraftEntity>(object : EntityInsertAdapter<DraftEntity>() {
      // The INSERT names 26 columns with 26 placeholders, and the i-th column in this list is the
      // one that bind fills at index i. Adding or reordering a column means changing this string,
      // both bind methods and every reader together.
      protected override fun createQuery(): String = "INSERT INTO `draft` (`local_id`,`owner`,`kind`,`server_id`,`title`,`local_format`,`local_json`,`local_seq`,`base_revision`,`synced_seq`,`create_key`,`pending_op`,`pending_base`,`pending_format`,`pending_json`,`pending_seq`,`pending_overwrite`,`site_revision`,`site_format`,`site_json`,`state`,`failure`,`last_sent_at`,`retry_at`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each DraftEntity field to its placeholder in column order. Nullable fields get an
      // SQL NULL instead of a value, and Int fields are widened to Long because SQLiteStatement
      // binds integers only as Long.
      protected override fun bind(statement: SQLiteStatement, entity: DraftEntity) {
        statement.bindText(1, entity.localId)
        statement.bindText(2, entity.owner)
        statement.bindText(3, entity.kind)
        // Each nullable property is copied to a local first, so the null check and the bind read
        // the same value and the smart cast to non-null type applies.
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpServerId)
        }
        statement.bindText(5, entity.title)
        statement.bindLong(6, entity.localFormat.toLong())
        statement.bindText(7, entity.localJson)
        statement.bindLong(8, entity.localSeq)
        val _tmpBaseRevision: String? = entity.baseRevision
        if (_tmpBaseRevision == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpBaseRevision)
        }
        statement.bindLong(10, entity.syncedSeq)
        val _tmpCreateKey: String? = entity.createKey
        if (_tmpCreateKey == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCreateKey)
        }
        val _tmpPendingOp: String? = entity.pendingOp
        if (_tmpPendingOp == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPendingOp)
        }
        val _tmpPendingBase: String? = entity.pendingBase
        if (_tmpPendingBase == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPendingBase)
        }
        val _tmpPendingFormat: Int? = entity.pendingFormat
        if (_tmpPendingFormat == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPendingFormat.toLong())
        }
        val _tmpPendingJson: String? = entity.pendingJson
        if (_tmpPendingJson == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPendingJson)
        }
        val _tmpPendingSeq: Long? = entity.pendingSeq
        if (_tmpPendingSeq == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpPendingSeq)
        }
        // SQLite has no boolean type, so pendingOverwrite is stored as 1 for true and 0 for false.
        // The readers turn it back into a Boolean with a non-zero test.
        val _tmp: Int = if (entity.pendingOverwrite) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        val _tmpSiteRevision: String? = entity.siteRevision
        if (_tmpSiteRevision == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpSiteRevision)
        }
        val _tmpSiteFormat: Int? = entity.siteFormat
        if (_tmpSiteFormat == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpSiteFormat.toLong())
        }
        val _tmpSiteJson: String? = entity.siteJson
        if (_tmpSiteJson == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpSiteJson)
        }
        // state is non-null and is always bound as text, while failure just below may be NULL.
        statement.bindText(21, entity.state)
        val _tmpFailure: String? = entity.failure
        if (_tmpFailure == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpFailure)
        }
        val _tmpLastSentAt: Long? = entity.lastSentAt
        if (_tmpLastSentAt == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpLastSentAt)
        }
        // retryAt, createdAt and updatedAt are non-null Longs, so they are bound directly with no
        // null branch, unlike lastSentAt just above.
        statement.bindLong(24, entity.retryAt)
        statement.bindLong(25, entity.createdAt)
        statement.bindLong(26, entity.updatedAt)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<DraftEntity>() {
      // The UPDATE rewrites all 26 columns of the row found by the 27th placeholder. local_id
      // appears both in SET and in WHERE, and both get the same value, so the key itself never
      // changes through this path.
      protected override fun createQuery(): String = "UPDATE `draft` SET `local_id` = ?,`owner` = ?,`kind` = ?,`server_id` = ?,`title` = ?,`local_format` = ?,`local_json` = ?,`local_seq` = ?,`base_revision` = ?,`synced_seq` = ?,`create_key` = ?,`pending_op` = ?,`pending_base` = ?,`pending_format` = ?,`pending_json` = ?,`pending_seq` = ?,`pending_overwrite` = ?,`site_revision` = ?,`site_format` = ?,`site_json` = ?,`state` = ?,`failure` = ?,`last_sent_at` = ?,`retry_at` = ?,`created_at` = ?,`updated_at` = ? WHERE `local_id` = ?"

      // Binds the same 26 values in the same order as the insert adapter, then adds the key for
      // the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: DraftEntity) {
        statement.bindText(1, entity.localId)
        statement.bindText(2, entity.owner)
        statement.bindText(3, entity.kind)
        val _tmpServerId: String? = entity.serverId
        if (_tmpServerId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpServerId)
        }
        statement.bindText(5, entity.title)
        statement.bindLong(6, entity.localFormat.toLong())
        statement.bindText(7, entity.localJson)
        statement.bindLong(8, entity.localSeq)
        val _tmpBaseRevision: String? = entity.baseRevision
        if (_tmpBaseRevision == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpBaseRevision)
        }
        statement.bindLong(10, entity.syncedSeq)
        val _tmpCreateKey: String? = entity.createKey
        if (_tmpCreateKey == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCreateKey)
        }
        val _tmpPendingOp: String? = entity.pendingOp
        if (_tmpPendingOp == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPendingOp)
        }
        val _tmpPendingBase: String? = entity.pendingBase
        if (_tmpPendingBase == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpPendingBase)
        }
        val _tmpPendingFormat: Int? = entity.pendingFormat
        if (_tmpPendingFormat == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpPendingFormat.toLong())
        }
        val _tmpPendingJson: String? = entity.pendingJson
        if (_tmpPendingJson == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpPendingJson)
        }
        val _tmpPendingSeq: Long? = entity.pendingSeq
        if (_tmpPendingSeq == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpPendingSeq)
        }
        val _tmp: Int = if (entity.pendingOverwrite) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        val _tmpSiteRevision: String? = entity.siteRevision
        if (_tmpSiteRevision == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpSiteRevision)
        }
        val _tmpSiteFormat: Int? = entity.siteFormat
        if (_tmpSiteFormat == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpSiteFormat.toLong())
        }
        val _tmpSiteJson: String? = entity.siteJson
        if (_tmpSiteJson == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpSiteJson)
        }
        statement.bindText(21, entity.state)
        val _tmpFailure: String? = entity.failure
        if (_tmpFailure == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpFailure)
        }
        val _tmpLastSentAt: Long? = entity.lastSentAt
        if (_tmpLastSentAt == null) {
          statement.bindNull(23)
        } else {
          statement.bindLong(23, _tmpLastSentAt)
        }
        statement.bindLong(24, entity.retryAt)
        statement.bindLong(25, entity.createdAt)
        statement.bindLong(26, entity.updatedAt)
        // Index 27 is the WHERE local_id and reuses entity.localId. The update therefore touches
        // only the row with that key, and touches nothing when no such row exists.
        statement.bindText(27, entity.localId)
      }
    }
    )
  }

  /**
   * Stores one draft, either inserting it or overwriting the row with the same local_id. It runs
   * as a write inside a transaction (isReadOnly false, inTransaction true), so the insert attempt
   * and the fallback update commit together.
   */
  public override suspend fun upsert(draft: DraftEntity): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfDraftEntity.upsert(_connection, draft)
  }

  /**
   * Looks up a draft by its local_id and returns it, or null when no row has that id. It runs on a
   * read-only connection without a transaction.
   */
  public override suspend fun `get`(localId: String): DraftEntity? {
    // local_id is the key the update adapter matches on, so this query is expected to match at
    // most one row.
    val _sql: String = "SELECT * FROM draft WHERE local_id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localId)
        // Column positions are looked up by name from the result set rather than assumed from
        // SELECT *, so a change in the table's physical column order does not shift the mapping. A
        // name missing from the result makes getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfLocalFormat: Int = getColumnIndexOrThrow(_stmt, "local_format")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "local_json")
        val _columnIndexOfLocalSeq: Int = getColumnIndexOrThrow(_stmt, "local_seq")
        val _columnIndexOfBaseRevision: Int = getColumnIndexOrThrow(_stmt, "base_revision")
        val _columnIndexOfSyncedSeq: Int = getColumnIndexOrThrow(_stmt, "synced_seq")
        val _columnIndexOfCreateKey: Int = getColumnIndexOrThrow(_stmt, "create_key")
        val _columnIndexOfPendingOp: Int = getColumnIndexOrThrow(_stmt, "pending_op")
        val _columnIndexOfPendingBase: Int = getColumnIndexOrThrow(_stmt, "pending_base")
        val _columnIndexOfPendingFormat: Int = getColumnIndexOrThrow(_stmt, "pending_format")
        val _columnIndexOfPendingJson: Int = getColumnIndexOrThrow(_stmt, "pending_json")
        val _columnIndexOfPendingSeq: Int = getColumnIndexOrThrow(_stmt, "pending_seq")
        val _columnIndexOfPendingOverwrite: Int = getColumnIndexOrThrow(_stmt, "pending_overwrite")
        val _columnIndexOfSiteRevision: Int = getColumnIndexOrThrow(_stmt, "site_revision")
        val _columnIndexOfSiteFormat: Int = getColumnIndexOrThrow(_stmt, "site_format")
        val _columnIndexOfSiteJson: Int = getColumnIndexOrThrow(_stmt, "site_json")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
        val _columnIndexOfLastSentAt: Int = getColumnIndexOrThrow(_stmt, "last_sent_at")
        val _columnIndexOfRetryAt: Int = getColumnIndexOrThrow(_stmt, "retry_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: DraftEntity?
        if (_stmt.step()) {
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpLocalFormat: Int
          // Integer columns come back as Long and are narrowed with toInt(), which keeps only the
          // low 32 bits. For example, a stored 4294967301 (2^32 + 5) reads back as 5.
          _tmpLocalFormat = _stmt.getLong(_columnIndexOfLocalFormat).toInt()
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpLocalSeq: Long
          _tmpLocalSeq = _stmt.getLong(_columnIndexOfLocalSeq)
          val _tmpBaseRevision: String?
          if (_stmt.isNull(_columnIndexOfBaseRevision)) {
            _tmpBaseRevision = null
          } else {
            _tmpBaseRevision = _stmt.getText(_columnIndexOfBaseRevision)
          }
          val _tmpSyncedSeq: Long
          _tmpSyncedSeq = _stmt.getLong(_columnIndexOfSyncedSeq)
          val _tmpCreateKey: String?
          if (_stmt.isNull(_columnIndexOfCreateKey)) {
            _tmpCreateKey = null
          } else {
            _tmpCreateKey = _stmt.getText(_columnIndexOfCreateKey)
          }
          val _tmpPendingOp: String?
          if (_stmt.isNull(_columnIndexOfPendingOp)) {
            _tmpPendingOp = null
          } else {
            _tmpPendingOp = _stmt.getText(_columnIndexOfPendingOp)
          }
          val _tmpPendingBase: String?
          if (_stmt.isNull(_columnIndexOfPendingBase)) {
            _tmpPendingBase = null
          } else {
            _tmpPendingBase = _stmt.getText(_columnIndexOfPendingBase)
          }
          val _tmpPendingFormat: Int?
          if (_stmt.isNull(_columnIndexOfPendingFormat)) {
            _tmpPendingFormat = null
          } else {
            _tmpPendingFormat = _stmt.getLong(_columnIndexOfPendingFormat).toInt()
          }
          val _tmpPendingJson: String?
          if (_stmt.isNull(_columnIndexOfPendingJson)) {
            _tmpPendingJson = null
          } else {
            _tmpPendingJson = _stmt.getText(_columnIndexOfPendingJson)
          }
          val _tmpPendingSeq: Long?
          if (_stmt.isNull(_columnIndexOfPendingSeq)) {
            _tmpPendingSeq = null
          } else {
            _tmpPendingSeq = _stmt.getLong(_columnIndexOfPendingSeq)
          }
          val _tmpPendingOverwrite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPendingOverwrite).toInt()
          // Any non-zero stored value reads as true, so 1, 2 or -1 all give pendingOverwrite true,
          // and only 0 gives false.
          _tmpPendingOverwrite = _tmp != 0
          val _tmpSiteRevision: String?
          if (_stmt.isNull(_columnIndexOfSiteRevision)) {
            _tmpSiteRevision = null
          } else {
            _tmpSiteRevision = _stmt.getText(_columnIndexOfSiteRevision)
          }
          val _tmpSiteFormat: Int?
          if (_stmt.isNull(_columnIndexOfSiteFormat)) {
            _tmpSiteFormat = null
          } else {
            _tmpSiteFormat = _stmt.getLong(_columnIndexOfSiteFormat).toInt()
          }
          val _tmpSiteJson: String?
          if (_stmt.isNull(_columnIndexOfSiteJson)) {
            _tmpSiteJson = null
          } else {
            _tmpSiteJson = _stmt.getText(_columnIndexOfSiteJson)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpFailure: String?
          if (_stmt.isNull(_columnIndexOfFailure)) {
            _tmpFailure = null
          } else {
            _tmpFailure = _stmt.getText(_columnIndexOfFailure)
          }
          val _tmpLastSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSentAt)) {
            _tmpLastSentAt = null
          } else {
            _tmpLastSentAt = _stmt.getLong(_columnIndexOfLastSentAt)
          }
          val _tmpRetryAt: Long
          _tmpRetryAt = _stmt.getLong(_columnIndexOfRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Arguments are passed by position, so this order must match DraftEntity's constructor
          // parameters exactly. Swapping two fields of the same type, such as two Strings, would
          // still compile and would put the data in the wrong fields.
          _result = DraftEntity(_tmpLocalId,_tmpOwner,_tmpKind,_tmpServerId,_tmpTitle,_tmpLocalFormat,_tmpLocalJson,_tmpLocalSeq,_tmpBaseRevision,_tmpSyncedSeq,_tmpCreateKey,_tmpPendingOp,_tmpPendingBase,_tmpPendingFormat,_tmpPendingJson,_tmpPendingSeq,_tmpPendingOverwrite,_tmpSiteRevision,_tmpSiteFormat,_tmpSiteJson,_tmpState,_tmpFailure,_tmpLastSentAt,_tmpRetryAt,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement whether the block returns normally or
        // a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Finds a draft by owner, kind and server_id together, returning null when nothing matches. A
   * row whose server_id is NULL never matches, since an SQL equality test against NULL is never
   * true.
   */
  public override suspend fun byServerId(
    owner: String,
    kind: String,
    serverId: String,
  ): DraftEntity? {
    val _sql: String = "SELECT * FROM draft WHERE owner = ? AND kind = ? AND server_id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, owner)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        _argIndex = 3
        _stmt.bindText(_argIndex, serverId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfLocalFormat: Int = getColumnIndexOrThrow(_stmt, "local_format")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "local_json")
        val _columnIndexOfLocalSeq: Int = getColumnIndexOrThrow(_stmt, "local_seq")
        val _columnIndexOfBaseRevision: Int = getColumnIndexOrThrow(_stmt, "base_revision")
        val _columnIndexOfSyncedSeq: Int = getColumnIndexOrThrow(_stmt, "synced_seq")
        val _columnIndexOfCreateKey: Int = getColumnIndexOrThrow(_stmt, "create_key")
        val _columnIndexOfPendingOp: Int = getColumnIndexOrThrow(_stmt, "pending_op")
        val _columnIndexOfPendingBase: Int = getColumnIndexOrThrow(_stmt, "pending_base")
        val _columnIndexOfPendingFormat: Int = getColumnIndexOrThrow(_stmt, "pending_format")
        val _columnIndexOfPendingJson: Int = getColumnIndexOrThrow(_stmt, "pending_json")
        val _columnIndexOfPendingSeq: Int = getColumnIndexOrThrow(_stmt, "pending_seq")
        val _columnIndexOfPendingOverwrite: Int = getColumnIndexOrThrow(_stmt, "pending_overwrite")
        val _columnIndexOfSiteRevision: Int = getColumnIndexOrThrow(_stmt, "site_revision")
        val _columnIndexOfSiteFormat: Int = getColumnIndexOrThrow(_stmt, "site_format")
        val _columnIndexOfSiteJson: Int = getColumnIndexOrThrow(_stmt, "site_json")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
        val _columnIndexOfLastSentAt: Int = getColumnIndexOrThrow(_stmt, "last_sent_at")
        val _columnIndexOfRetryAt: Int = getColumnIndexOrThrow(_stmt, "retry_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: DraftEntity?
        if (_stmt.step()) {
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpLocalFormat: Int
          _tmpLocalFormat = _stmt.getLong(_columnIndexOfLocalFormat).toInt()
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpLocalSeq: Long
          _tmpLocalSeq = _stmt.getLong(_columnIndexOfLocalSeq)
          val _tmpBaseRevision: String?
          if (_stmt.isNull(_columnIndexOfBaseRevision)) {
            _tmpBaseRevision = null
          } else {
            _tmpBaseRevision = _stmt.getText(_columnIndexOfBaseRevision)
          }
          val _tmpSyncedSeq: Long
          _tmpSyncedSeq = _stmt.getLong(_columnIndexOfSyncedSeq)
          val _tmpCreateKey: String?
          if (_stmt.isNull(_columnIndexOfCreateKey)) {
            _tmpCreateKey = null
          } else {
            _tmpCreateKey = _stmt.getText(_columnIndexOfCreateKey)
          }
          val _tmpPendingOp: String?
          if (_stmt.isNull(_columnIndexOfPendingOp)) {
            _tmpPendingOp = null
          } else {
            _tmpPendingOp = _stmt.getText(_columnIndexOfPendingOp)
          }
          val _tmpPendingBase: String?
          if (_stmt.isNull(_columnIndexOfPendingBase)) {
            _tmpPendingBase = null
          } else {
            _tmpPendingBase = _stmt.getText(_columnIndexOfPendingBase)
          }
          val _tmpPendingFormat: Int?
          if (_stmt.isNull(_columnIndexOfPendingFormat)) {
            _tmpPendingFormat = null
          } else {
            _tmpPendingFormat = _stmt.getLong(_columnIndexOfPendingFormat).toInt()
          }
          val _tmpPendingJson: String?
          if (_stmt.isNull(_columnIndexOfPendingJson)) {
            _tmpPendingJson = null
          } else {
            _tmpPendingJson = _stmt.getText(_columnIndexOfPendingJson)
          }
          val _tmpPendingSeq: Long?
          if (_stmt.isNull(_columnIndexOfPendingSeq)) {
            _tmpPendingSeq = null
          } else {
            _tmpPendingSeq = _stmt.getLong(_columnIndexOfPendingSeq)
          }
          val _tmpPendingOverwrite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPendingOverwrite).toInt()
          _tmpPendingOverwrite = _tmp != 0
          val _tmpSiteRevision: String?
          if (_stmt.isNull(_columnIndexOfSiteRevision)) {
            _tmpSiteRevision = null
          } else {
            _tmpSiteRevision = _stmt.getText(_columnIndexOfSiteRevision)
          }
          val _tmpSiteFormat: Int?
          if (_stmt.isNull(_columnIndexOfSiteFormat)) {
            _tmpSiteFormat = null
          } else {
            _tmpSiteFormat = _stmt.getLong(_columnIndexOfSiteFormat).toInt()
          }
          val _tmpSiteJson: String?
          if (_stmt.isNull(_columnIndexOfSiteJson)) {
            _tmpSiteJson = null
          } else {
            _tmpSiteJson = _stmt.getText(_columnIndexOfSiteJson)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpFailure: String?
          if (_stmt.isNull(_columnIndexOfFailure)) {
            _tmpFailure = null
          } else {
            _tmpFailure = _stmt.getText(_columnIndexOfFailure)
          }
          val _tmpLastSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSentAt)) {
            _tmpLastSentAt = null
          } else {
            _tmpLastSentAt = _stmt.getLong(_columnIndexOfLastSentAt)
          }
          val _tmpRetryAt: Long
          _tmpRetryAt = _stmt.getLong(_columnIndexOfRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = DraftEntity(_tmpLocalId,_tmpOwner,_tmpKind,_tmpServerId,_tmpTitle,_tmpLocalFormat,_tmpLocalJson,_tmpLocalSeq,_tmpBaseRevision,_tmpSyncedSeq,_tmpCreateKey,_tmpPendingOp,_tmpPendingBase,_tmpPendingFormat,_tmpPendingJson,_tmpPendingSeq,_tmpPendingOverwrite,_tmpSiteRevision,_tmpSiteFormat,_tmpSiteJson,_tmpState,_tmpFailure,_tmpLastSentAt,_tmpRetryAt,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Emits the owner's drafts as a list, most recent updated_at first, and emits again whenever the
   * draft table changes.
   */
  public override fun observeOwner(owner: String): Flow<List<DraftEntity>> {
    // local_id breaks ties: two drafts that both have updated_at 1000 come out in ascending
    // local_id order, so the list order stays stable between emissions.
    val _sql: String = "SELECT * FROM draft WHERE owner = ? ORDER BY updated_at DESC, local_id"
    // createFlow runs the block when the Flow is collected and reruns it each time Room reports a
    // write to the draft table; false means the read is not wrapped in a transaction. A write to
    // any row triggers a rerun, including rows of another owner.
    return createFlow(db, false, arrayOf("draft")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, owner)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfLocalFormat: Int = getColumnIndexOrThrow(_stmt, "local_format")
        val _columnIndexOfLocalJson: Int = getColumnIndexOrThrow(_stmt, "local_json")
        val _columnIndexOfLocalSeq: Int = getColumnIndexOrThrow(_stmt, "local_seq")
        val _columnIndexOfBaseRevision: Int = getColumnIndexOrThrow(_stmt, "base_revision")
        val _columnIndexOfSyncedSeq: Int = getColumnIndexOrThrow(_stmt, "synced_seq")
        val _columnIndexOfCreateKey: Int = getColumnIndexOrThrow(_stmt, "create_key")
        val _columnIndexOfPendingOp: Int = getColumnIndexOrThrow(_stmt, "pending_op")
        val _columnIndexOfPendingBase: Int = getColumnIndexOrThrow(_stmt, "pending_base")
        val _columnIndexOfPendingFormat: Int = getColumnIndexOrThrow(_stmt, "pending_format")
        val _columnIndexOfPendingJson: Int = getColumnIndexOrThrow(_stmt, "pending_json")
        val _columnIndexOfPendingSeq: Int = getColumnIndexOrThrow(_stmt, "pending_seq")
        val _columnIndexOfPendingOverwrite: Int = getColumnIndexOrThrow(_stmt, "pending_overwrite")
        val _columnIndexOfSiteRevision: Int = getColumnIndexOrThrow(_stmt, "site_revision")
        val _columnIndexOfSiteFormat: Int = getColumnIndexOrThrow(_stmt, "site_format")
        val _columnIndexOfSiteJson: Int = getColumnIndexOrThrow(_stmt, "site_json")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFailure: Int = getColumnIndexOrThrow(_stmt, "failure")
        val _columnIndexOfLastSentAt: Int = getColumnIndexOrThrow(_stmt, "last_sent_at")
        val _columnIndexOfRetryAt: Int = getColumnIndexOrThrow(_stmt, "retry_at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<DraftEntity> = mutableListOf()
        // Unlike the single-row lookups, this loops over every row and collects each mapped
        // entity. With no matches the list is empty, never null.
        while (_stmt.step()) {
          val _item: DraftEntity
          val _tmpLocalId: String
          _tmpLocalId = _stmt.getText(_columnIndexOfLocalId)
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpServerId: String?
          if (_stmt.isNull(_columnIndexOfServerId)) {
            _tmpServerId = null
          } else {
            _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpLocalFormat: Int
          _tmpLocalFormat = _stmt.getLong(_columnIndexOfLocalFormat).toInt()
          val _tmpLocalJson: String
          _tmpLocalJson = _stmt.getText(_columnIndexOfLocalJson)
          val _tmpLocalSeq: Long
          _tmpLocalSeq = _stmt.getLong(_columnIndexOfLocalSeq)
          val _tmpBaseRevision: String?
          if (_stmt.isNull(_columnIndexOfBaseRevision)) {
            _tmpBaseRevision = null
          } else {
            _tmpBaseRevision = _stmt.getText(_columnIndexOfBaseRevision)
          }
          val _tmpSyncedSeq: Long
          _tmpSyncedSeq = _stmt.getLong(_columnIndexOfSyncedSeq)
          val _tmpCreateKey: String?
          if (_stmt.isNull(_columnIndexOfCreateKey)) {
            _tmpCreateKey = null
          } else {
            _tmpCreateKey = _stmt.getText(_columnIndexOfCreateKey)
          }
          val _tmpPendingOp: String?
          if (_stmt.isNull(_columnIndexOfPendingOp)) {
            _tmpPendingOp = null
          } else {
            _tmpPendingOp = _stmt.getText(_columnIndexOfPendingOp)
          }
          val _tmpPendingBase: String?
          if (_stmt.isNull(_columnIndexOfPendingBase)) {
            _tmpPendingBase = null
          } else {
            _tmpPendingBase = _stmt.getText(_columnIndexOfPendingBase)
          }
          val _tmpPendingFormat: Int?
          if (_stmt.isNull(_columnIndexOfPendingFormat)) {
            _tmpPendingFormat = null
          } else {
            _tmpPendingFormat = _stmt.getLong(_columnIndexOfPendingFormat).toInt()
          }
          val _tmpPendingJson: String?
          if (_stmt.isNull(_columnIndexOfPendingJson)) {
            _tmpPendingJson = null
          } else {
            _tmpPendingJson = _stmt.getText(_columnIndexOfPendingJson)
          }
          val _tmpPendingSeq: Long?
          if (_stmt.isNull(_columnIndexOfPendingSeq)) {
            _tmpPendingSeq = null
          } else {
            _tmpPendingSeq = _stmt.getLong(_columnIndexOfPendingSeq)
          }
          val _tmpPendingOverwrite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPendingOverwrite).toInt()
          _tmpPendingOverwrite = _tmp != 0
          val _tmpSiteRevision: String?
          if (_stmt.isNull(_columnIndexOfSiteRevision)) {
            _tmpSiteRevision = null
          } else {
            _tmpSiteRevision = _stmt.getText(_columnIndexOfSiteRevision)
          }
          val _tmpSiteFormat: Int?
          if (_stmt.isNull(_columnIndexOfSiteFormat)) {
            _tmpSiteFormat = null
          } else {
            _tmpSiteFormat = _stmt.getLong(_columnIndexOfSiteFormat).toInt()
          }
          val _tmpSiteJson: String?
          if (_stmt.isNull(_columnIndexOfSiteJson)) {
            _tmpSiteJson = null
          } else {
            _tmpSiteJson = _stmt.getText(_columnIndexOfSiteJson)
          }
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpFailure: String?
          if (_stmt.isNull(_columnIndexOfFailure)) {
            _tmpFailure = null
          } else {
            _tmpFailure = _stmt.getText(_columnIndexOfFailure)
          }
          val _tmpLastSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSentAt)) {
            _tmpLastSentAt = null
          } else {
            _tmpLastSentAt = _stmt.getLong(_columnIndexOfLastSentAt)
          }
          val _tmpRetryAt: Long
          _tmpRetryAt = _stmt.getLong(_columnIndexOfRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = DraftEntity(_tmpLocalId,_tmpOwner,_tmpKind,_tmpServerId,_tmpTitle,_tmpLocalFormat,_tmpLocalJson,_tmpLocalSeq,_tmpBaseRevision,_tmpSyncedSeq,_tmpCreateKey,_tmpPendingOp,_tmpPendingBase,_tmpPendingFormat,_tmpPendingJson,_tmpPendingSeq,_tmpPendingOverwrite,_tmpSiteRevision,_tmpSiteFormat,_tmpSiteJson,_tmpState,_tmpFailure,_tmpLastSentAt,_tmpRetryAt,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many drafts belong to owners other than the given one, and counts every row when
   * owner is null. It reruns on each change to the draft table.
   */
  public override fun observeCountNotOwner(owner: String?): Flow<Int> {
    // Trace: with owner "a", the test "a" IS NULL is false, so only rows whose owner differs from
    // "a" are counted. With owner null, the first test is true for every row, so all rows count.
    val _sql: String = "SELECT COUNT(*) FROM draft WHERE ? IS NULL OR owner != ?"
    return createFlow(db, false, arrayOf("draft")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each ? is a separate positional parameter, so the same owner value has to be bound
        // twice, at index 1 and at index 2.
        if (owner == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, owner)
        }
        _argIndex = 2
        if (owner == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, owner)
        }
        val _result: Int
        // COUNT(*) yields one row even on an empty table, so step() succeeds and reads 0 there.
        // The else branch only supplies 0 if no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the titles of the owner's drafts that either have local changes past their synced
   * sequence or have a pending operation recorded. Titles come most recent first, with local_id
   * breaking ties.
   */
  public override suspend fun unsentTitles(owner: String): List<String> {
    // Trace: a row with local_seq 7 and synced_seq 5 is included. A row with local_seq 5 and
    // synced_seq 5 is included only when pending_op is not NULL. trimMargin strips the margin
    // bars, and the whitespace left around the query does not change the SQL.
    val _sql: String = """
        |
        |        SELECT title FROM draft WHERE owner = ? AND (local_seq > synced_seq OR pending_op IS NOT NULL)
        |        ORDER BY updated_at DESC, local_id
        |        
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, owner)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only title, so it is read from column 0. title is always stored with
          // bindText, so it is read without a null check.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the draft with this local_id inside a write transaction. An id with no row deletes
   * nothing and does not fail.
   */
  public override suspend fun delete(localId: String) {
    val _sql: String = "DELETE FROM draft WHERE local_id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localId)
        // A DELETE returns no result rows, so a single step() runs it to completion, and its
        // Boolean return is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every draft belonging to the owner in one statement inside a write transaction. An
   * owner with no drafts is a no-op.
   */
  public override suspend fun deleteOwner(owner: String) {
    val _sql: String = "DELETE FROM draft WHERE owner = ?"
    return performSuspending(db, false, true) { _connection ->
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
   * Deletes every draft not owned by the given owner, using the same two-parameter test as
   * observeCountNotOwner. With owner null the first test is true for every row, so the whole table
   * is emptied. Both parameters must be bound here for the same reason as there.
   */
  public override suspend fun deleteNotOwner(owner: String?) {
    val _sql: String = "DELETE FROM draft WHERE ? IS NULL OR owner != ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (owner == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, owner)
        }
        _argIndex = 2
        if (owner == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, owner)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both lists are empty because every column is bound and read as plain text or integer values,
   * so this DAO needs no type converters.
   */
  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
