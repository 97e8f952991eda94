package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/**
 * Version 1 of the persisted body, serialized with the keys "format", "document" and "cache".
 */
@Serializable
internal data class StoredBodyV1(val format: Int, val document: EditorDocument, val cache: CacheV1)
