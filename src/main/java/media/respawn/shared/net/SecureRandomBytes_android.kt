/*
 * Returns a fresh array of random bytes from one shared SecureRandom instance.
 */
package media.respawn.shared.net

import java.security.SecureRandom

private val secureRandom = SecureRandom()

fun secureRandomBytes(size: Int): ByteArray =
    ByteArray(size).also(secureRandom::nextBytes)
