/*
 * Builds Android offline storage: a Room database at the app's offline.db path, configured with
 * the Android SQLite driver, and a root directory named offline under the app's files directory.
 */
package media.respawn.shared.offline

import android.content.Context
import androidx.room3.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import kotlinx.io.files.Path

private const val OFFLINE_DIRECTORY = "offline"

/** Creates the Android offline database and storage root. */
internal fun offlineStorage(context: Context): OfflineStorage {
    // The application context avoids holding a caller's Activity.
    val appContext = context.applicationContext
    val database = Room.databaseBuilder<OfflineDatabase>(
        context = appContext,
        name = appContext.getDatabasePath("offline.db").absolutePath,
        factory = { OfflineDatabaseConstructor.initialize() },
    ).configured(AndroidSQLiteDriver())
    return OfflineStorage(
        database = database,
        root = Path(appContext.filesDir.path, OFFLINE_DIRECTORY),
    )
}
