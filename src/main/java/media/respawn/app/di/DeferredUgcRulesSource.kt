/*
 * Implements UgcRulesSource by forwarding the status and acceptance calls to the UgcRulesApi that
 * the api factory returns on each call.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRulesApi
import media.respawn.shared.ugc.UgcRulesSource

/**
 * Resolves the UGC-rules client at call time, on every call.
 */
internal class DeferredUgcRulesSource(private val api: () -> UgcRulesApi) : UgcRulesSource {
    override suspend fun status(): ApiResult<UgcRulesStatus> = api().status()

    /**
     * The version string is forwarded unchanged.
     */
    override suspend fun accept(version: String): ApiResult<UgcRulesStatus> = api().accept(version)
}
