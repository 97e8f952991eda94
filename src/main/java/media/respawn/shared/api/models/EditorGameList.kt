/*
 * Serializable wrapper that holds EditorGame entries under a single items field.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorGameList(val items: List<EditorGame>)
