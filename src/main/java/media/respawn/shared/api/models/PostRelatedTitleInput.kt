/*
 * Serializable request body that carries a single title, which may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostRelatedTitleInput(val title: String?)
