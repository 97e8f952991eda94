/*
 * Serializable author summary for a post card; name and avatar may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class PostCardAuthor(val id: String, val name: String?, val username: String, val avatar: ResolvedMedia?)
