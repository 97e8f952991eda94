/*
 * Checks that softOfferDue spaces soft offers of an available update at least a day apart.
 */
package media.respawn.app.startup.update

import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdatePolicyTest {
    private val now = Instant.fromEpochMilliseconds(1_700_000_000_000)
    private val flexible = UpdateCheck.Available("0.2.0", 1_000L, immediate = true, flexible = true, offeredByStore = false)

    @Test
    fun softOfferComesAtMostOnceADay() {
        assertTrue(softOfferDue(flexible, null, now))
        // With no earlier offer (null) an offer is due. At 23 hours after the last one it is too
        // soon; at 25 hours it is due again.
        assertFalse(softOfferDue(flexible, now - 23.hours, now))
        assertTrue(softOfferDue(flexible, now - 25.hours, now))
    }
}
