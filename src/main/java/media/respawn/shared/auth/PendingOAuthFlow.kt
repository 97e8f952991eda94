package media.respawn.shared.auth

import kotlin.time.Instant
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.OAuthHandoffProvider

/**
 * A persisted hand-off flow: which provider and purpose it ran for, its
 * `verifier` and `state`, and the instant the flow began so one older than
 * [PENDING_OAUTH_TTL] is not resumed.
 *
 * [verifier] and [state] are secrets, so [toString] leaves them out.
 */
public class PendingOAuthFlow(
    public val provider: OAuthProviderId,
    public val handoffProvider: OAuthHandoffProvider,
    public val purpose: OAuthPurpose,
    public val verifier: String,
    public val state: String,
    public val startedAt: Instant,
) {
    /** Whether the flow began in the future or more than [PENDING_OAUTH_TTL] before [now]. */
    public fun isExpiredAt(now: Instant): Boolean {
        val age = now - startedAt
        // A negative age, as after a clock step back, counts as expired. The bound is strict, so
        // an age of exactly 12 minutes still resumes.
        return age.isNegative() || age > PENDING_OAUTH_TTL
    }

    override fun toString(): String =
        "PendingOAuthFlow(provider=${provider.raw}, purpose=$purpose, startedAt=$startedAt)"
}
