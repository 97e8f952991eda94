/*
 * Pairs a local identifier with the post content kept for it.
 */
package media.respawn.shared.authoring.post

public data class KeptPostEdits(
    val localId: String,
    val content: PostContent,
)
