package media.respawn.app.authoring

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

import media.respawn.shared.account.AccountDeletionOutcome
import media.respawn.shared.account.AccountDeletionService
import media.respawn.shared.account.DeletionCodeOutcome
import media.respawn.shared.account.DeletionProof
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.Drafts

/**
 * [AccountDeletionService] that forgets the drafts of the deleted account on the device after
 * an [AccountDeletionOutcome.Deleted] outcome.
 *
 * The owner is read before the call and forgotten only after the Deleted outcome. A failure to
 * forget the drafts is reported and does not turn the deletion into a failure.
 */
internal class AccountDeletionForgettingDrafts(
    private val deletion: AccountDeletionService,
    private val drafts: Drafts,
    private val sessions: DraftSessions,
    private val report: (String, Throwable) -> Unit,
) : AccountDeletionService {
    override suspend fun requestCode(): DeletionCodeOutcome =
        deletion.requestCode()

    override suspend fun delete(proof: DeletionProof): AccountDeletionOutcome =
        withContext(NonCancellable) {
            // Read before the call, so the drafts forgotten belong to the account being deleted.
            val owner = sessions.current()?.accountId
            val outcome = deletion.delete(proof)
            // A non-Deleted outcome or no signed-in owner returns the outcome as is, and the
            // drafts are kept.
            if (outcome !is AccountDeletionOutcome.Deleted || owner == null) {
                outcome
            } else try {
                drafts.forget(owner)
                outcome
            } catch (failure: Exception) {
                report("account deletion: the drafts of the account were not removed", failure)
                // The deletion stands, so the result is still Deleted, built with true instead of
                // the original outcome.
                AccountDeletionOutcome.Deleted(true)
            }
        }
}
