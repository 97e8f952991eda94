package media.respawn.shared.profile

import media.respawn.shared.upload.UploadType

private const val MIME_JPEG = "image/jpeg"
private const val MIME_PNG = "image/png"
private const val MIME_WEBP = "image/webp"
/**
 * All three formats share this one cap: 10 × 1024 × 1024 = 10,485,760 bytes.
 */
private const val AVATAR_MAX_BYTES = 10L * 1024 * 1024 // 10 MB

/** The image formats accepted for an avatar, with their size cap. */
enum class AvatarType(
    override val mimeType: String,
    override val maxBytes: Long,
) : UploadType {
    JPEG(MIME_JPEG, AVATAR_MAX_BYTES),
    PNG(MIME_PNG, AVATAR_MAX_BYTES),
    WEBP(MIME_WEBP, AVATAR_MAX_BYTES),
}
