/*
 * Pairs a format number with an editor document and its display cache.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredBody(val format: Int, val document: EditorDocument, val cache: BodyDisplayCache)
