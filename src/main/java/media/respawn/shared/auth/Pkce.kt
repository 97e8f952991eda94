package media.respawn.shared.auth

import java.security.MessageDigest
import java.util.Base64

/**
 * PKCE (RFC 7636) for the OAuth hand-off: a random verifier, its S256 challenge, and the random
 * app `state`. All are base64url without padding.
 */
internal object Pkce {
    /** 32 random bytes give a 43-character verifier, the shortest the RFC allows. */
    private const val VERIFIER_BYTES = 32
    private const val STATE_BYTES = 32

    private val base64Url = Base64.getUrlEncoder().withoutPadding()

    fun newVerifier(randomBytes: (Int) -> ByteArray): String =
        base64Url.encodeToString(randomBytes(VERIFIER_BYTES))

    fun newState(randomBytes: (Int) -> ByteArray): String =
        base64Url.encodeToString(randomBytes(STATE_BYTES))

    /** The S256 challenge: base64url(SHA-256(ASCII verifier)). */
    fun challengeOf(verifier: String): String =
        base64Url.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
        )
}
