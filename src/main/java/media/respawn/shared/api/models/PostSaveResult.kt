/*
 * Serializable result that pairs a required savedTo string with an EditorPost.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostSaveResult(val savedTo: String, val post: EditorPost)
