package media.respawn.app.startup.update

import kotlin.time.Instant

/**
 * Records when the user was last shown a soft-update offer.
 */
interface SoftOfferStore {
    /** The last offer instant, or `null` if none has been recorded. */
    suspend fun lastOfferedAt(): Instant?

    /** Records that [at] an offer was shown. */
    suspend fun offered(at: Instant)
}
