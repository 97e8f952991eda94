/*
 * Declares the image and video attachment kinds, each giving a MIME type and a byte cap taken from
 * one of two shared limits.
 */
package media.respawn.shared.comments.attachments

import media.respawn.shared.upload.UploadType

/** Attachment kinds + size caps (images ≤10 MB, videos ≤25 MB). */
enum class CommentAttachmentType(
    override val mimeType: String,
    override val maxBytes: Long,
) : UploadType {
    JPEG("image/jpeg", IMAGE_MAX_BYTES),
    PNG("image/png", IMAGE_MAX_BYTES),
    WEBP("image/webp", IMAGE_MAX_BYTES),
    GIF("image/gif", IMAGE_MAX_BYTES),
    MP4("video/mp4", VIDEO_MAX_BYTES),
    WEBM("video/webm", VIDEO_MAX_BYTES),
}

/**
 * The L suffix keeps the product a Long: 10 × 1024 × 1024 = 10,485,760 bytes.
 */
private const val IMAGE_MAX_BYTES = 10L * 1024 * 1024
private const val VIDEO_MAX_BYTES = 25L * 1024 * 1024
