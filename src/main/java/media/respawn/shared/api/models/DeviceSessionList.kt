package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The signed-in account's device sessions, as `GET auth/sessions` returns them.
 */
@Serializable
data class DeviceSessionList(
    val items: List<DeviceSession>,
)
