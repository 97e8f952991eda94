// Stands in under Robolectric for the platform's lseek (android.system.Os.lseek): Robolectric's own (ShadowOs) only
// records the position asked for and leaves the descriptor where it was. Coil rewinds a picked content URI's
// descriptor with it after reading the picture's head, and then ImageDecoder reads the descriptor: it started
// mid-file and the avatar crop said «Не удалось открыть фото». This seek moves the descriptor, as on a phone.
// It takes ShadowOs's place, whose one other method (sysconf) gives the platform's answer unless a test set one.
// The app code is not changed. Used by the start command and the app's tests (src/test/resources/robolectric.properties).
package host

import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import java.io.FileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Os::class)
class FileSeek {
    companion object {
        /** Moves [fd] to [offset] from the start, the current position or the end ([whence]), and gives the new position. */
        @JvmStatic @Implementation
        fun lseek(fd: FileDescriptor, offset: Long, whence: Int): Long {
            // Not closed: the descriptor belongs to its opener.
            val channel = FileInputStream(fd).channel
            val position = when (whence) {
                OsConstants.SEEK_SET -> offset
                OsConstants.SEEK_CUR -> channel.position() + offset
                OsConstants.SEEK_END -> channel.size() + offset
                else -> throw ErrnoException("lseek", OsConstants.EINVAL)
            }
            channel.position(position)
            return position
        }
    }
}
