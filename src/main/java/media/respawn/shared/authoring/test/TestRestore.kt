package media.respawn.shared.authoring.test

import media.respawn.shared.net.ApiResult

/**
 * Outcome of reopening a test from the server into the edit form.
 */
public sealed interface TestRestore {

    /** The test came back materialised into the edit form as [edit]. */
    public data class Restored(public val edit: TestEditOutcome) : TestRestore

    /** The test was not found on the server. */
    public data object NotOnServer : TestRestore

    /** No edit form can be derived from the test, for the given [reasons]. */
    public data class ReadOnly(public val reasons: List<ReadOnlyReason>) : TestRestore

    /** The request failed with [failure]. */
    public data class Failed(public val failure: ApiResult.Failure) : TestRestore

    /** The test's type is locked, so it cannot be restored for editing. */
    public data object TypeLocked : TestRestore
}
