package media.respawn.shared.store

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * One small file under `noBackupFilesDir`, so it stays with this install and is never restored
 * onto another. Calls block; callers run them on an IO dispatcher.
 */
class NoBackupFile(context: Context, fileName: String) {
    private val file = AtomicFile(File(context.noBackupFilesDir, fileName))

    /** The contents, or null when no file has been written. A failing read throws. */
    fun readOrNull(): ByteArray? = try {
        file.readFully()
    } catch (absent: FileNotFoundException) {
        null
    }

    /** Replaces the contents at once: a reader sees the old bytes or the new, never a part. */
    fun write(bytes: ByteArray) {
        val stream = file.startWrite()
        try {
            stream.write(bytes)
            file.finishWrite(stream)
        } catch (e: IOException) {
            file.failWrite(stream)
            throw e
        }
    }
}
