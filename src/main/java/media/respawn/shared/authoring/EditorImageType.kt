package media.respawn.shared.authoring

import media.respawn.shared.upload.UploadType

// Upload limit shared by every image type.
private const val MAX_BYTES = 10L * 1024 * 1024

/**
 * Every type takes the shared limit of 10 × 1024 × 1024 = 10,485,760 bytes.
 */
public enum class EditorImageType(override val mimeType: String, override val maxBytes: Long = MAX_BYTES) : UploadType {
	JPEG("image/jpeg"),
	PNG("image/png"),
	WEBP("image/webp"),
	GIF("image/gif"),
}
