/*
 * Describes how a single picture download ended: saved with its size, rejected as too large, an
 * HTTP status error, or an I/O failure in either the network or local storage.
 */
package media.respawn.shared.offline

import java.io.IOException

/** How downloading a single picture ended. */
public sealed interface MediaDownload {
    public data class Saved(val sizeBytes: Long) : MediaDownload
    public data object TooLarge : MediaDownload
    public data class HttpError(val status: Int) : MediaDownload
    public data class NetworkFailure(val cause: IOException) : MediaDownload
    public data class StorageFailure(val cause: IOException) : MediaDownload
}
