package media.respawn.shared.authoring

import media.respawn.shared.upload.UploadType

/** Upload size cap for every editor video type: 25 MB. */
private const val MAX_BYTES = 25L * 1024 * 1024

/**
 * The video containers the editor upload offers. The enum carries the mime **and** the
 * per-type ceiling, so a kind that knows what it is cannot disagree with it.
 */
public enum class EditorVideoType(
    override val mimeType: String,
    override val maxBytes: Long,
) : UploadType {
    MP4("video/mp4", MAX_BYTES),
    QUICKTIME("video/quicktime", MAX_BYTES),
    WEBM("video/webm", MAX_BYTES),
    /**
     * GIF carries an image mime yet shares the same cap: 25 × 1024 × 1024 = 26,214,400 bytes.
     */
    GIF("image/gif", MAX_BYTES),
}
