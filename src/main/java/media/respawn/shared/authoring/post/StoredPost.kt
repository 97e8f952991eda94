package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/**
 * One post: its front-matter field values, how those fields are displayed,
 * and a body that is either editable or read-only.
 */
@Serializable
internal data class StoredPost(
    val fields: PostFieldValues,
    val display: PostFieldsDisplay,
    val body: StoredPostBody,
)
