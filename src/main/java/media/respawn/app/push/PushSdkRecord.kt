package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider

/**
 * What the push gate keeps that outlives the process: the account's recorded
 * consent, and the providers the SDK issued tokens for, each cleared once its
 * deletion is confirmed.
 */
interface PushSdkRecord {
    /**
     * The consent last passed to [recordAccount].
     */
    fun accountAllows(): Boolean

    fun recordAccount(allows: Boolean)

    /**
     * Providers issued a token whose deletion has not been confirmed.
     */
    fun issued(): Set<PushProvider>

    fun recordIssued(provider: PushProvider)

    fun recordDeleted(provider: PushProvider)
}
