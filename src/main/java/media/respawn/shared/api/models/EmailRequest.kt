package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/** Request body carrying an [email] address. */
@Serializable
public data class EmailRequest(val email: String)
