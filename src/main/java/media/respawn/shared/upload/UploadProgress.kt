package media.respawn.shared.upload

/**
 * An upload progress callback.
 */
fun interface UploadProgress {
    fun onProgress(sentBytes: Long, totalBytes: Long)
}
