@file:JvmName("OfflineStorageKt")

package media.respawn.shared.offline

import androidx.room3.RoomDatabase
import androidx.sqlite.SQLiteDriver
import kotlinx.coroutines.Dispatchers

/** Applies the driver, migrations and IO query context, then builds the database. */
internal fun RoomDatabase.Builder<OfflineDatabase>.configured(driver: SQLiteDriver): OfflineDatabase =
    setDriver(driver)
        .addMigrations(*OfflineDatabase.MIGRATIONS)
        .setQueryCoroutineContext(Dispatchers.IO)
        .build()
