// Stands in under Robolectric for two platform reads that the APK signature verifier
// (android.util.apk, APK Signature Scheme v2/v3) makes through natives the JVM lacks: the check whether
// a file descriptor lies on the incremental file system (a native of IncrementalManager) and the
// memory-mapped reads of MemoryMappedFileDataSource (Android's DirectByteBuffer over mmap). The same
// bytes are read with positional reads instead, and the real verifier digests and checks them. And
// Robolectric's own SigningInfo shadow answers only what a test set on it, never the signing details that
// the platform's parser found in an APK: SigningInfo runs as the platform's class here.
// Used by the app's start tests that verify a downloaded APK:
// @Config(shadows = [ApkFileReads.RegularFile::class, ApkFileReads.FileReads::class, ApkFileReads.PlatformSigningInfo::class]).
package host

import android.content.pm.SigningInfo
import java.io.EOFException
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

object ApkFileReads {
    /** A downloaded file is a regular file, not one on the incremental file system. */
    @Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
    class RegularFile {
        companion object {
            @JvmStatic @Implementation
            fun isIncrementalFileFd(fd: FileDescriptor): Boolean = false
        }
    }

    /** No method stood in: every call runs the platform's SigningInfo over its SigningDetails. */
    @Implements(SigningInfo::class)
    class PlatformSigningInfo

    /** Feeds [size] bytes at [offset] of the source's file range to the digester, as the mapped buffer would. */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    class FileReads {
        @RealObject
        private lateinit var real: Any

        @Implementation
        fun feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") digester: Any, offset: Long, size: Int) {
            val fd = field("mFd") as FileDescriptor
            val start = field("mFilePosition") as Long + offset
            val buffer = ByteBuffer.allocate(size)
            // Not closed: the descriptor belongs to the verifier's RandomAccessFile.
            val channel = FileInputStream(fd).channel
            while (buffer.hasRemaining()) {
                if (channel.read(buffer, start + buffer.position()) < 0) throw EOFException("APK ends before ${start + size}")
            }
            buffer.flip()
            Class.forName("android.util.apk.DataDigester", false, real.javaClass.classLoader)
                .getMethod("consume", ByteBuffer::class.java)
                .apply { isAccessible = true }
                .invoke(digester, buffer)
        }

        private fun field(name: String): Any =
            real.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(real)
    }
}
