package media.respawn.shared.authoring.drafts

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Rows are keyed by local_id alone; owner, kind and server_id are plain columns that byServerId
 * searches together; owner is indexed. state is stored as text; unsentTitles finds rows by their
 * sequence numbers and pending op, not by state.
 */
@Entity(tableName = "draft", indices = [Index("owner")])
data class DraftEntity(
    @PrimaryKey
    @ColumnInfo(name = "local_id")
    val localId: String,
    val owner: String,
    val kind: String,
    @ColumnInfo(name = "server_id")
    val serverId: String?,
    val title: String,
    @ColumnInfo(name = "local_format")
    val localFormat: Int,
    @ColumnInfo(name = "local_json")
    val localJson: String,
    @ColumnInfo(name = "local_seq")
    val localSeq: Long,
    @ColumnInfo(name = "base_revision")
    val baseRevision: String?,
    @ColumnInfo(name = "synced_seq")
    val syncedSeq: Long,
    @ColumnInfo(name = "create_key")
    val createKey: String?,
    @ColumnInfo(name = "pending_op")
    val pendingOp: String?,
    @ColumnInfo(name = "pending_base")
    val pendingBase: String?,
    @ColumnInfo(name = "pending_format")
    val pendingFormat: Int?,
    @ColumnInfo(name = "pending_json")
    val pendingJson: String?,
    @ColumnInfo(name = "pending_seq")
    val pendingSeq: Long?,
    @ColumnInfo(name = "pending_overwrite")
    val pendingOverwrite: Boolean,
    @ColumnInfo(name = "site_revision")
    val siteRevision: String?,
    @ColumnInfo(name = "site_format")
    val siteFormat: Int?,
    @ColumnInfo(name = "site_json")
    val siteJson: String?,
    val state: String,
    val failure: String?,
    @ColumnInfo(name = "last_sent_at")
    val lastSentAt: Long?,
    @ColumnInfo(name = "retry_at")
    val retryAt: Long,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
)
