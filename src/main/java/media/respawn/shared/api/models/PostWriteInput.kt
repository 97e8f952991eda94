/*
 * Serializable write payload pairing a base revision and a nullable overwrite flag (null by
 * default) with post fields and a block body.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostWriteInput(
    val baseRevision: String,
    val overwrite: Boolean? = null,
    val fields: PostFieldsInput,
    val body: BlocksDocumentInput
)
