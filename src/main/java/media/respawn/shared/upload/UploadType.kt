package media.respawn.shared.upload

/**
 * A kind of file a user can post and upload.
 */
interface UploadType {

    /** The MIME type matching picks must have. */
    val mimeType: String

    /** The maximum size in bytes a matching upload may have. */
    val maxBytes: Long
}
