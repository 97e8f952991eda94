/*
 * Holds one test as a serializable work item, with its cover media, status, optional rejection
 * reason, question count and update time.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "test" identifies this class when a WorkItem is serialized polymorphically.
 */
@Serializable
@SerialName("test")
data class TestWorkItem(
    val id: String,
    val title: String,
    val type: String,
    val cover: ResolvedMedia?,
    val status: String,
    val rejectionReason: String?,
    val questionCount: Int,
    val updatedAt: Instant,
) : WorkItem
