package media.respawn.shared.auth

import media.respawn.shared.net.secureRandomBytes

/** Source of cryptographically secure random bytes, taking the number of bytes to produce. */
internal val secureRandomFunction: (Int) -> ByteArray = ::secureRandomBytes
