package media.respawn.shared.authoring

import kotlinx.io.RawSource
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadFile

/**
 * Local result from checking one selected file against the image and video types.
 *
 * Exactly one branch applies. The video result is used only when [videoAllowed] is true and the
 * type is a supported video type; otherwise the file is checked as an image.
 */
public sealed interface EditorMediaCheck {
	public val videoAllowed: Boolean

	public data class Image(
		val check: UploadCheck<EditorImageType>,
		override val videoAllowed: Boolean,
	) : EditorMediaCheck

	public data class Video(val check: UploadCheck<EditorVideoType>) : EditorMediaCheck {
		override val videoAllowed: Boolean get() = true
	}

	public companion object {

		/**
		 * Check [mimeType] and [sizeBytes] synchronously.
		 */
		public fun of(
			mimeType: String?,
			sizeBytes: Long?,
			videoAllowed: Boolean,
			open: () -> RawSource,
		): EditorMediaCheck {
			// The video check runs first even when video is not allowed. Its result only decides
			// whether the type is a video type.
			val video = UploadFile.check(EditorVideoType.entries, mimeType, sizeBytes, open)
			// A video-type file that fails the size check still yields Video, so that failure is
			// reported. When video is not allowed, the file is checked as an image.
			return if (videoAllowed && video !is UploadCheck.UnsupportedType) Video(video)
			else Image(UploadFile.check(EditorImageType.entries, mimeType, sizeBytes, open), videoAllowed)
		}
	}
}
