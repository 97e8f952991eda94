/*
 * Pairs a nullable owner string with an integer count; no checks constrain either.
 */
package media.respawn.shared.authoring.drafts

data class LockedDrafts(val owner: String?, val count: Int)
