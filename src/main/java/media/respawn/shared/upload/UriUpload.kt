package media.respawn.shared.upload

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.RawSource
import kotlinx.io.asSource

/**
 * Checks a picker [Uri] against [types] without reading it and returns the matching [UploadCheck].
 *
 * @see UploadFile.check
 *
 * @param uri The picked media.
 * @param types The acceptable types.
 */
suspend fun <T : UploadType> ContentResolver.checkUpload(uri: Uri, types: Collection<T>): UploadCheck<T> =
    inspectUpload(uri) { mimeType, sizeBytes, open ->
        UploadFile.check(types, mimeType, sizeBytes, open)
    }

/**
 * Inspects a picked [uri] without reading it and calls [check] with the detected MIME type, the
 * detected file size and a lazy source opener.
 *
 * The raw detected values get passed through rather than pre-interpreted.
 *
 * The [check] calls run on the IO dispatcher. The opened source must be closed by the caller.
 */
suspend fun <R> ContentResolver.inspectUpload(
    uri: Uri,
    check: (mimeType: String?, sizeBytes: Long?, open: () -> RawSource) -> R,
): R = withContext(Dispatchers.IO) {
    // The type and size lookups run now on the IO dispatcher, but the stream opens only when the
    // opener is called, which may happen later on another thread.
    check(
        getType(uri),
        sizeOf(uri),
    ) { openSource(uri) }
}

/** The picked file's size in bytes: the provider was asked for it, or null when it reported none. */
private fun ContentResolver.sizeOf(uri: Uri): Long? =
    query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        // Null covers a null cursor, a missing SIZE column, no row, or a null value;
        // UploadFile.check turns each into UnknownSize.
        if (sizeIndex != -1 && cursor.moveToFirst() && !cursor.isNull(sizeIndex)) {
            cursor.getLong(sizeIndex)
        } else {
            null
        }
    }

/** Opens the picked file as a source with a [SecurityException] translated to [IOException]. */
private fun ContentResolver.openSource(uri: Uri): RawSource =
    try {
        // A missing permission and a null stream both end up as IOException subtypes, so callers
        // need to catch only IOException.
        openInputStream(uri)
    } catch (e: SecurityException) {
        throw IOException("No permission to read the file", e)
    }?.asSource() ?: throw FileNotFoundException("The provider gave no stream for the file")
