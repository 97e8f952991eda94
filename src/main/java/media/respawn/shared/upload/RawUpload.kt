package media.respawn.shared.upload

import java.io.IOException
import media.respawn.shared.net.ApiResult

/**
 * What a streamed raw upload produced: either the request ran and [Answered.result] says how,
 * or the file could not be read.
 */
sealed interface RawUpload<out T> {

    /** The request completed, however the service answered. */
    data class Answered<out T>(val result: ApiResult<T>) : RawUpload<T>

    /** The local bytes could not be read, or did not match the declared size. */
    data class SourceUnreadable(val cause: IOException) : RawUpload<Nothing>
}
