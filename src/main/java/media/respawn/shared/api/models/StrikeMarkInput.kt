package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Strike marker input. */
@Serializable
@SerialName("strike")
public object StrikeMarkInput : MarkInput
