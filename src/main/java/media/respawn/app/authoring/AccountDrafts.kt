package media.respawn.app.authoring

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

import media.respawn.shared.auth.SessionCleanupException
import media.respawn.shared.auth.SignOutResult
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.LockedDrafts

/**
 * End of the account lifecycle from the UI side: sign-out that forgets the drafts of the ended
 * account on the device, and the locked drafts together with their removal.
 *
 * A failure to forget the drafts is reported; on sign-out it is also raised as a
 * [SessionCleanupException] or added to the one the session end threw.
 */
internal class AccountDrafts(
    private val drafts: Drafts,
    private val sessions: DraftSessions,
    private val endSession: suspend () -> SignOutResult,
    private val report: (String, Throwable) -> Unit,
) {
    /** The locked drafts, as the drafts store reports them. */
    val locked: Flow<LockedDrafts> = drafts.observeLocked()

    /** The titles of the drafts not sent yet. */
    suspend fun unsentTitles(): List<String> = drafts.unsentTitles()

    /** Ends the session, then forgets the drafts of the account that was signed in. */
    suspend fun signOut(): SignOutResult {
        // Captured before the session ends, so the drafts of the ended account are forgotten.
        val owner = sessions.current()?.accountId
        val result = try {
            endSession()
        } catch (failure: SessionCleanupException) {
            // Drafts are forgotten even when cleanup threw; a forget failure is attached as
            // suppressed, so the session exception is the one rethrown.
            forgetEnded(owner)?.let(failure::addSuppressed)
            throw failure
        }
        // The session ended, yet a failure to forget still fails sign-out as a cleanup exception.
        forgetEnded(owner)?.let { throw SessionCleanupException(listOf(it)) }
        return result
    }

    /**
     * Removes the locked drafts of the shown owner, [LockedDraftsRemoval.AccountChanged] when the
     * store did not remove them for that owner. A failure is reported and ends as
     * [LockedDraftsRemoval.Failed].
     */
    suspend fun forgetLocked(shown: LockedDrafts): LockedDraftsRemoval =
        withContext(NonCancellable) {
            // Runs without cancellation, so leaving the screen cannot interrupt the removal.
            try {
                if (shown.owner != null && drafts.forgetLocked(shown.owner)) {
                    LockedDraftsRemoval.Removed
                } else {
                    // False from the store means nothing was removed for the shown owner.
                    LockedDraftsRemoval.AccountChanged
                }
            } catch (failure: Exception) {
                report("locked drafts: not removed", failure)
                LockedDraftsRemoval.Failed
            }
        }

    /** Forgets the drafts of the ended account, without cancellation; returns the reported failure, if any. */
    private suspend fun forgetEnded(account: String?): Exception? {
        // No signed-in account means nothing to forget and no failure.
        account ?: return null
        return withContext(NonCancellable) {
            try {
                drafts.forget(account)
                null
            } catch (failure: Exception) {
                report("sign-out: the drafts of the account were not removed", failure)
                // Returned, not thrown, so signOut can throw it or add it as suppressed.
                failure
            }
        }
    }
}
