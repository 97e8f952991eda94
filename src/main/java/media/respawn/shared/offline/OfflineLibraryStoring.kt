package media.respawn.shared.offline

import android.database.SQLException
import java.io.IOException
import kotlinx.coroutines.coroutineScope

/**
 * Runs a store operation, reporting an SQLException or IOException instead of throwing it.
 *
 * @receiver the library to report the failure on
 * @param what what was being stored
 * @param block the store operation
 *
 * @return the operation's result, or null when it failed
 */
internal suspend fun <T> OfflineLibrary.storing(what: String, block: suspend () -> T): T? = coroutineScope {
    // Only SQLException and IOException become null, while cancellation and other exceptions
    // propagate. A block returning null looks the same as a failure.
    try {
        block()
    } catch (exception: SQLException) {
        report(what, exception)
        null
    } catch (exception: IOException) {
        report(what, exception)
        null
    }
}
