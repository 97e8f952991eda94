/*
 * Serializable holder for nullable vote and reaction strings and two edit/delete permission flags.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentViewer(val vote: String?, val reaction: String?, val canEdit: Boolean, val canDelete: Boolean)
