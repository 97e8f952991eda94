package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider

/**
 * Runs the SDK while notifications can reach the tray, and removes what it
 * holds while they cannot.
 *
 * Every method is to be run on one thread or dispatcher.
 *
 * Only an issued token names a provider with registrations to clear.
 */
internal class PushSdkGate(
    private val record: PushSdkRecord,
    private val sdk: PushSdk,
    private val tokens: PushTokens,
    private val report: (problem: String, cause: Throwable?) -> Unit,
) {
    /**
     * Volatile because [onMessage] may read it off the gate's thread; the other fields rely on the
     * one-thread rule.
     */
    @Volatile
    private var running = false

    /**
     * Set when a start comes while deletions are pending; cleared by any stop.
     */
    private var startWaits = false
    private val deleting = mutableSetOf<PushProvider>()
    /**
     * Providers whose deletion failed; [stop] skips them until a new token arrives.
     */
    private val failed = mutableSetOf<PushProvider>()

    /**
     * Starts delivery at process start when the recorded account consent and
     * [notificationsAllowed] both allow it.
     */
    fun onProcessStart(notificationsAllowed: () -> Boolean) {
        if (record.accountAllows() && notificationsAllowed()) start()
    }

    /**
     * Follows the switches. Only a definite account answer changes the
     * recorded consent.
     */
    fun onConditions(
        account: AccountPush,
        notificationsAllowed: () -> Boolean,
    ) {
        when (account) {
            AccountPush.ALLOWED -> {
                record.recordAccount(true)
            }

            AccountPush.DENIED -> {
                record.recordAccount(false)
            }

            AccountPush.UNKNOWN -> {}
        }
        // UNKNOWN keeps whatever was recorded before.
        val accountPush = record.accountAllows()
        // A denial or notifications being off stops; only a recorded grant starts.
        if (account != AccountPush.DENIED && notificationsAllowed()) {
            // Notifications allowed without a recorded grant neither starts nor stops.
            if (accountPush) start()
        } else {
            stop(record.issued())
        }
    }

    /**
     * Records the provider as issued; passes the token on while running,
     * otherwise deletes it again.
     */
    fun onToken(provider: PushProvider, token: String) {
        // Recorded first, so a token issued while stopped stays listed until its deletion is
        // confirmed.
        record.recordIssued(provider)
        if (running) {
            // A new token makes its provider deletable again at the next stop.
            failed.remove(provider)
            tokens.onNewToken(provider, token)
        } else {
            // A token that arrives while stopped is deleted, even where an
            // earlier deletion for its provider failed.
            failed.remove(provider)
            stop(setOf(provider))
        }
    }

    /**
     * Delivers a message only while the SDK runs; otherwise it is reported
     * and dropped.
     */
    fun onMessage(deliver: () -> Unit) {
        if (running) deliver() else report(
            "push: a message came while push is off; dropped",
            null,
        )
    }

    private fun start() {
        if (running) return
        if (deleting.isNotEmpty()) {
            // Deletions are still pending; start once the last one answers.
            startWaits = true
            return
        }
        running = true
        sdk.start()
    }

    private fun stop(issued: Set<PushProvider>) {
        startWaits = false
        // Providers already being deleted, or whose deletion failed, are not
        // deleted again here.
        val toRemove = issued - deleting - failed
        // Already stopped with nothing new to delete: nothing to do.
        if (!running && toRemove.isEmpty()) return
        running = false
        // Token handling is withdrawn before the deletions are requested.
        tokens.withdraw()
        deleting += toRemove
        sdk.stop(toRemove) { provider, deleted ->
            deleting -= provider
            // Only a confirmed deletion clears the issued record.
            if (deleted) record.recordDeleted(provider) else failed += provider
            // A start deferred while deleting runs now.
            if (deleting.isEmpty() && startWaits) {
                startWaits = false
                start()
            }
        }
    }
}
