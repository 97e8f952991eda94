package media.respawn.shared.upload

import java.io.IOException

/**
 * A failure of the upload progress callback, carried across the write channel as an
 * [IOException].
 */
internal class UploadCallbackException(cause: Exception) :
    IOException("The upload progress callback failed", cause)
