package media.respawn.app.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.size.Precision
import coil3.toBitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import media.respawn.shared.profile.AvatarType
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadFile

/** The picture the member is cutting down to a square, as it loads. */
sealed interface AvatarPicture {
    data object Loading : AvatarPicture
    data class Loaded(val bitmap: Bitmap) : AvatarPicture
    /**
     * Keeps the error that stopped the picture from loading.
     */
    data class Failed(val cause: Throwable) : AvatarPicture
}

/**
 * The longest side of the bitmap that is held in memory. Larger pictures are decoded
 * down at load time.
 */
const val MAX_PICTURE_SIDE = 2048

/** The largest side of the uploaded avatar. */
const val SENT_SIDE = 1024

/** JPEG quality of the uploaded avatar. */
private const val JPEG_QUALITY = 90

/** Subdirectory of the cache the cropped avatar is written to. */
private const val CROP_DIRECTORY = "avatar-crop"

/**
 * Decodes [uri] downsampled to [MAX_PICTURE_SIDE].
 */
suspend fun loadAvatarPicture(context: Context, uri: Uri): AvatarPicture {
    val request = ImageRequest.Builder(context)
        .data(uri)
        .size(MAX_PICTURE_SIDE)
        // The decoded picture does not have to match the requested size exactly.
        .precision(Precision.INEXACT)
        // Software bitmap, so the picture can be cropped and encoded.
        .allowHardware(false)
        .build()
    return when (val result = SingletonImageLoader.get(context).execute(request)) {
        is SuccessResult -> AvatarPicture.Loaded(result.image.toBitmap())
        is ErrorResult -> AvatarPicture.Failed(result.throwable)
    }
}

/**
 * Extracts [square] out of [picture], scales it down to at most [SENT_SIDE], writes it
 * as a JPEG to the cache and checks that file for upload.
 */
suspend fun cropAvatar(
    context: Context,
    picture: Bitmap,
    square: CropSquare,
): UploadCheck<AvatarType> = withContext(Dispatchers.Default) {
    // The square has to lie inside the picture, or createBitmap throws.
    val cropped = Bitmap.createBitmap(picture, square.left, square.top, square.side, square.side)
    // Only scales down: a 1500-pixel square is sent as 1024 by 1024, while an 800-pixel square
    // keeps its size and is never enlarged.
    val scaled = if (square.side > SENT_SIDE) {
        Bitmap.createScaledBitmap(cropped, SENT_SIDE, SENT_SIDE, true)
    } else {
        cropped
    }
    // Disk work moves to the IO dispatcher, while cropping stays on Default.
    withContext(Dispatchers.IO) {
        val directory = File(context.cacheDir, CROP_DIRECTORY)
        with(directory) {
            // Removes earlier crops so the directory only holds the newest file; after the delete,
            // a false from mkdirs means the directory could not be created.
            deleteRecursively()
            if (!mkdirs()) throw IOException("Cannot create $directory")
        }
        val file = File(directory, "avatar-${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { output ->
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)) {
                // Stops here so that a partly encoded file is never checked for upload.
                throw IOException("The cropped avatar could not be encoded")
            }
        }
        // The length is read after use has closed the stream, so it counts every written byte.
        UploadFile.check(
            types = AvatarType.entries,
            mimeType = AvatarType.JPEG.mimeType,
            sizeBytes = file.length(),
            open = { SystemFileSystem.source(Path(file.path)) },
        )
    }
}
