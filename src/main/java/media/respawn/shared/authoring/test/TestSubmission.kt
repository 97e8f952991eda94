package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.SyncOutcome

/**
 * Outcome of submitting a test.
 */
public sealed interface TestSubmission {

    /** Not ready to submit. */
    public data object NotReady : TestSubmission

    /** Submission was blocked because required rules are missing. */
    public data object RulesRequired : TestSubmission

    /** Submission was blocked because the rules are not known to be valid. */
    public data object RulesUnknown : TestSubmission

    /** The test was sent; [outcome] carries the result. */
    public data class Sent(public val outcome: SyncOutcome) : TestSubmission
}
