package media.respawn.shared.authoring.post

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/** Stable identity for an editor block. */
@Serializable @JvmInline value class NodeId(val value: Long)
