package media.respawn.shared.authoring.drafts

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface DraftDao {
    @Query("SELECT * FROM draft WHERE owner = :owner ORDER BY updated_at DESC, local_id")
    fun observeOwner(owner: String): Flow<List<DraftEntity>>

    /**
     * Counts rows held under any owner other than the given one; a null owner counts every row.
     */
    @Query("SELECT COUNT(*) FROM draft WHERE :owner IS NULL OR owner != :owner")
    fun observeCountNotOwner(owner: String?): Flow<Int>

    @Query("SELECT * FROM draft WHERE local_id = :localId")
    suspend fun get(localId: String): DraftEntity?

    @Query("SELECT * FROM draft WHERE owner = :owner AND kind = :kind AND server_id = :serverId")
    suspend fun byServerId(owner: String, kind: String, serverId: String): DraftEntity?

    @Query(
        """
        SELECT title FROM draft WHERE owner = :owner AND (local_seq > synced_seq OR pending_op IS NOT NULL)
        ORDER BY updated_at DESC, local_id
        """
    )
    suspend fun unsentTitles(owner: String): List<String>

    /**
     * An upsert updates the whole row when local_id clashes, so callers must pass every field, not
     * only the changed ones.
     */
    @Upsert
    suspend fun upsert(draft: DraftEntity)

    @Query("DELETE FROM draft WHERE local_id = :localId")
    suspend fun delete(localId: String)

    /**
     * Removes every row not owned by the given owner; a null owner removes every row.
     */
    @Query("DELETE FROM draft WHERE :owner IS NULL OR owner != :owner")
    suspend fun deleteNotOwner(owner: String?)

    @Query("DELETE FROM draft WHERE owner = :owner")
    suspend fun deleteOwner(owner: String)
}
