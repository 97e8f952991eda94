package media.respawn.shared.account

/** Uniform seam for account deletion. */
interface AccountDeletionService {
    suspend fun requestCode(): DeletionCodeOutcome

    /**
     * Failures come back as Failed, using the same DeletionFailure types as requestCode.
     */
    suspend fun delete(proof: DeletionProof): AccountDeletionOutcome
}
