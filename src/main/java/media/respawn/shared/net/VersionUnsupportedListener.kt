/*
 * Single-method suspending callback, with no arguments and no result, signalling an unsupported
 * version.
 */
package media.respawn.shared.net

fun interface VersionUnsupportedListener {
    suspend fun onVersionUnsupported()
}
