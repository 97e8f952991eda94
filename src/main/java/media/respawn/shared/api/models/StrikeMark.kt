package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Strike marker. */
@Serializable
@SerialName("strike")
public object StrikeMark : Mark
