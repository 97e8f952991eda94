/*
 * Pairs post fields with a blocks body; both are required, having no defaults.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostCreateInput(
    val fields: PostFieldsInput,
    val body: BlocksDocumentInput,
)
