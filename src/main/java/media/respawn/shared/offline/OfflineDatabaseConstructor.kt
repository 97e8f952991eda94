/*
 * Gives Room a fresh OfflineDatabase_Impl each time it builds this database.
 */
package media.respawn.shared.offline

import androidx.room3.RoomDatabaseConstructor

internal object OfflineDatabaseConstructor : RoomDatabaseConstructor<OfflineDatabase> {
    override fun initialize(): OfflineDatabase = OfflineDatabase_Impl()
}
