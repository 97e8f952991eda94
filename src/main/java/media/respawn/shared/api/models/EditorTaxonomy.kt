/*
 * Bundles editor categories, format tags and a tagsByKind value into one kotlinx-serializable
 * object.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorTaxonomy(
    val categories: List<EditorCategory>,
    val formatTags: List<EditorTag>,
    val tagsByKind: EditorTagsByKind,
)
