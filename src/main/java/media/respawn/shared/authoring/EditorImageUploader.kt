/*
 * Sends a chosen image through the shared uploader as a POST to the media/images path and decodes
 * the reply body as UploadedImage. The uploader does the transfer and reports progress.
 */
package media.respawn.shared.authoring

import io.ktor.client.call.body
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.upload.RawBodyUploader
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Upload a selected image to the media images endpoint.
 */
public class EditorImageUploader(private val uploader: RawBodyUploader) {

	/**
	 * The default onProgress ignores both values, so callers may leave it out.
	 */
	public suspend fun upload(
		file: UploadFile<EditorImageType>,
		onProgress: UploadProgress = UploadProgress { _, _ -> },
	): RawUpload<UploadedImage> = uploader.upload(
		file = file,
		onProgress = onProgress,
		request = {
			method = HttpMethod.Post
			url("media/images")
		},
		decode = { response -> response.body<UploadedImage>() },
	)
}
