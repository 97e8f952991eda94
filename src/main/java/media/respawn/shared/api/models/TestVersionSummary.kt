package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Summary of a test version.
 *
 * [createdAt] is serialized with kotlinx-serialization's default [Instant] serializer.
 */
@Serializable
data class TestVersionSummary(val id: String, val title: String, val createdAt: Instant)
