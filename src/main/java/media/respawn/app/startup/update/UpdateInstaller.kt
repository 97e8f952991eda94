package media.respawn.app.startup.update

import java.io.File
import java.io.IOException

/** Hands a downloaded apk to the system installer. */
interface UpdateInstaller {
    /**
     * Opens the system installer for [apk].
     */
    @Throws(IOException::class)
    fun install(apk: File)
}
