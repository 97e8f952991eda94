package media.respawn.shared.upload

import java.io.IOException

/**
 * The picked file could not be opened or read from the source.
 *
 * The underlying [IOException] is set as the cause.
 */
internal class UploadSourceException(cause: IOException) : IOException("The file to upload could not be read", cause)
