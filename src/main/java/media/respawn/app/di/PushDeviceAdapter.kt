/*
 * Implements PushDeviceSource over the container's pushDeviceApi. register passes its registration
 * straight through, even when it is null. unregister takes no argument. Both return the API's
 * ApiResult unchanged.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.PushDeviceRegistration
import media.respawn.shared.net.ApiResult
import media.respawn.shared.push.PushDeviceSource

class PushDeviceAdapter internal constructor(
    private val container: AppContainer,
) : PushDeviceSource {
    override suspend fun register(registration: PushDeviceRegistration?): ApiResult<Unit> =
        container.pushDeviceApi.register(registration)

    override suspend fun unregister(): ApiResult<Unit> = container.pushDeviceApi.unregister()
}
