package media.respawn.shared.authoring.drafts

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DraftDao {
    @Query("SELECT * FROM draft WHERE owner = :owner ORDER BY updated_at DESC")
    fun observeOwner(owner: String): Flow<List<DraftEntity>>

    /**
     * Counts rows held under any owner other than the given one.
     */
    @Query("SELECT COUNT(*) FROM draft WHERE owner != :owner")
    fun observeCountNotOwner(owner: String): Flow<Int>

    @Query("SELECT * FROM draft WHERE local_id = :localId")
    suspend fun get(localId: String): DraftEntity?

    @Query("SELECT * FROM draft WHERE owner = :owner AND kind = :kind AND server_id = :serverId")
    suspend fun byServerId(owner: String, kind: String, serverId: String): DraftEntity?

    @Query("SELECT title FROM draft WHERE owner = :owner AND state = 'AWAITING_REVISION'")
    suspend fun unsentTitles(owner: String): List<String>

    /**
     * REPLACE swaps the whole row when local_id clashes, so callers must pass every field, not
     * only the changed ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(draft: DraftEntity)

    @Query("DELETE FROM draft WHERE local_id = :localId")
    suspend fun delete(localId: String)

    /**
     * Removes every row not owned by the given owner.
     */
    @Query("DELETE FROM draft WHERE owner != :owner")
    suspend fun deleteNotOwner(owner: String)

    @Query("DELETE FROM draft WHERE owner = :owner")
    suspend fun deleteOwner(owner: String)
}
