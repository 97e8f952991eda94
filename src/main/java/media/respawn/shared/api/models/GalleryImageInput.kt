/*
 * Serializable input model that refers to a gallery image only by its media ID string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GalleryImageInput(val mediaId: String)
