package media.respawn.shared.push

import media.respawn.shared.api.models.PushDeviceRegistration
import media.respawn.shared.net.ApiResult

/**
 * Registers this device for push at the server, and removes that registration again.
 */
interface PushDeviceSource {
    /**
     * The registration is nullable, and the call is declared for either case.
     */
    suspend fun register(registration: PushDeviceRegistration?): ApiResult<Unit>
    suspend fun unregister(): ApiResult<Unit>
}
