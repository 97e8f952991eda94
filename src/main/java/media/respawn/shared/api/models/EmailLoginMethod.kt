package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sign in by email. */
@Serializable
@SerialName("email")
public object EmailLoginMethod : LoginMethod
