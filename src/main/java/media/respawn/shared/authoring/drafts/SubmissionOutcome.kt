package media.respawn.shared.authoring.drafts

/** What submitting a draft for publication did. */
enum class SubmissionOutcome(val code: String) {
    /**
     * Each outcome, Unknown included, has its own lowercase code string.
     */
    Published("published"),
    Moderation("moderation"),
    Scheduled("scheduled"),
    Unknown("unknown");
}
