/*
 * Keeps the draft table as a map from `localId` to entity inside a MutableStateFlow. Every write
 * replaces the whole map, so each observe flow maps the new snapshot and emits again.
 */
package media.respawn.app.authoring

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import media.respawn.shared.authoring.drafts.DraftDao
import media.respawn.shared.authoring.drafts.DraftEntity

/** The draft table in memory, for the tests. */
internal class MemoryDraftDao : DraftDao {
    private val table = MutableStateFlow<Map<String, DraftEntity>>(emptyMap())

    override fun observeOwner(owner: String): Flow<List<DraftEntity>> =
        table.map { all -> all.values.filter { it.owner == owner } }

    /**
     * A null owner counts every draft. Otherwise only drafts belonging to other owners are
     * counted.
     */
    override fun observeCountNotOwner(owner: String?): Flow<Int> =
        table.map { all -> all.values.count { owner == null || it.owner != owner } }

    override suspend fun get(localId: String): DraftEntity? = table.value[localId]

    /**
     * If several rows match, the first in map order is returned.
     */
    override suspend fun byServerId(owner: String, kind: String, serverId: String): DraftEntity? =
        table.value.values.firstOrNull { it.owner == owner && it.kind == kind && it.serverId == serverId }

    /**
     * Returns empty whatever the table holds.
     */
    override suspend fun unsentTitles(owner: String): List<String> = emptyList()

    override suspend fun upsert(draft: DraftEntity) {
        // An entry with the same `localId` is replaced rather than duplicated.
        table.value = table.value + (draft.localId to draft)
    }

    override suspend fun delete(localId: String) {
        table.value = table.value - localId
    }

    override suspend fun deleteNotOwner(owner: String?) {
        // A null owner removes every draft. Otherwise only that owner's drafts remain.
        table.value = table.value.filterValues { owner != null && it.owner == owner }
    }

    override suspend fun deleteOwner(owner: String) {
        table.value = table.value.filterValues { it.owner != owner }
    }
}
