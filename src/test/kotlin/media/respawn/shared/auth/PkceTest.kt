/*
 * Checks that Pkce.challengeOf gives the unpadded base64url SHA-256 of the verifier, using a known
 * verifier and challenge pair.
 */
package media.respawn.shared.auth

import org.junit.Assert.assertEquals
import org.junit.Test

class PkceTest {
    @Test
    fun theChallengeIsTheS256OfTheVerifier() {
        // The example of RFC 7636, appendix B.
        assertEquals(
            "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
            Pkce.challengeOf("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk"),
        )
    }
}
