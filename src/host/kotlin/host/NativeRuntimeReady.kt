// Stands in under Robolectric for a step of a phone's start: there the graphics runtime is part of the system and its
// JNI constants (java.io.FileDescriptor, java.nio.*Buffer and their fields) are set up before the app starts. In the
// runtime that Robolectric loads (android-all's libandroid_runtime) they are set up lazily, by the first native call
// that needs one (ImageDecoder and BitmapFactory reading a file descriptor, a Bitmap copied to or from a buffer), and
// that set-up is not safe from two threads: each entry stores its caller's JNIEnv in one global and then waits on a
// pthread_once, whose set-up reads that global before each class it looks up. At a start, Coil's decoder workers
// (DefaultDispatcher) open the first pictures as files at once (ImageDecoder.nCreateFd); when a second
// arrives during the first one's set-up, that set-up calls FindClass on the other thread's JNIEnv, gets no class
// («Class not found: java/nio/FloatBuffer») and aborts the JVM. This loader is Robolectric's own (which has the lowest
// priority; this one has the default) and then sets the constants up once, on the thread that loads the runtime: the
// main thread, before the Application is made. The app code is not changed.
// Used by the start command and the app's tests (src/test/resources/META-INF/services).
package host

import android.graphics.BitmapFactory
import java.io.FileDescriptor
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader

class NativeRuntimeReady : DefaultNativeRuntimeLoader() {
    override fun ensureLoaded() {
        super.ensureLoaded()
        // Asks the platform's BitmapFactory whether an unopened descriptor can seek (it can't): reading its fd sets all
        // the constants up the first time. Private: SDK 35's runtime binds its natives to the platform's own classes.
        BitmapFactory::class.java.getDeclaredMethod("nativeIsSeekable", FileDescriptor::class.java)
            .apply { isAccessible = true }
            .invoke(null, FileDescriptor())
    }
}
