package media.respawn.shared.upload

import kotlinx.io.RawSource

internal const val MIB = 1024L * 1024L

/**
 * A checked file for uploading.
 *
 * [check] creates an instance only when accepted.
 */
class UploadFile<out T : UploadType> private constructor(

    /** The matching upload type. */
    val type: T,

    /** The checked size of the picked file in bytes. */
    val sizeBytes: Long,

    internal val open: () -> RawSource,
) {

    companion object {

        /**
         * Checks a by the picker reported [mimeType] and [sizeBytes] against [types] without reading
         * the picked file; [open] is kept for opening the source later on accept.
         *
         * A given MIME type parameter (such as a charset) gets ignored.
         */
        fun <T : UploadType> check(
            types: Collection<T>,
            mimeType: String?,
            sizeBytes: Long?,
            open: () -> RawSource,
        ): UploadCheck<T> {
            // Parameters and case are dropped, so "Image/PNG; charset=x" becomes "image/png";
            // matching is exact, so a type's mimeType must be lowercase and parameter-free to ever
            // match.
            val mimeType_ = mimeType?.substringBefore(';')?.trim()?.lowercase()
            // A null MIME type never matches; when several types share one, the first in iteration
            // order wins.
            val type = types.firstOrNull { it.mimeType == mimeType_ }
                ?: return UploadCheck.UnsupportedType(mimeType)

            if (sizeBytes == null) return UploadCheck.UnknownSize
            if (sizeBytes <= 0L) return UploadCheck.Empty
            // A size equal to maxBytes is still accepted.
            if (sizeBytes > type.maxBytes) return UploadCheck.TooLarge(type, sizeBytes)

            return UploadCheck.Accepted(UploadFile(type, sizeBytes, open))
        }
    }
}
