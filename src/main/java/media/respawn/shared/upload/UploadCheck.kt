package media.respawn.shared.upload

/**
 * The decision of checking a picked file before uploading it.
 */
sealed interface UploadCheck<out T : UploadType> {

    /** An accepted upload with the checked [file]. */
    data class Accepted<T : UploadType> internal constructor(val file: UploadFile<T>) : UploadCheck<T>

    /**
     * Denied: nothing is uploaded and the picked bytes are not read.
     *
     * @property mimeType The MIME type the picker reported; `null` when it reported none.
     */
    data class UnsupportedType(val mimeType: String?) : UploadCheck<Nothing>

    /** Denied because the picker reported no file size, so whether the file fits can not be checked. */
    data object UnknownSize : UploadCheck<Nothing>

    /**
     * Denied because the picked file is empty.
     */
    data object Empty : UploadCheck<Nothing>

    /** Denied because the picked file exceeds [type]'s [size][UploadType.maxBytes]. */
    data class TooLarge<T : UploadType>(val type: T, val sizeBytes: Long) : UploadCheck<T>
}
