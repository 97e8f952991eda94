/*
 * Pairs an account id with a generation; equality requires both to match.
 */
package media.respawn.shared.authoring.drafts

data class DraftSession(
    val accountId: String,
    val generation: Long,
)
