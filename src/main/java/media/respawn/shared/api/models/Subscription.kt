package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/** A subscription to a resource. */
@Serializable
public data class Subscription(
    public val type: String,

    public val id: String,

    public val ref: String,

    public val title: String,

    public val path: String,

    public val url: String,

    public val createdAt: Instant,
)
