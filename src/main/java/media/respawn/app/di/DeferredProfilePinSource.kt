/*
 * Implements ProfilePinSource by forwarding to the EditorMetaApi that the api factory returns on
 * each call, with arguments and results unchanged.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.PostSettings
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.ProfilePinSource
import media.respawn.shared.net.ApiResult

/** Resolves the editor-meta client at call time, on every call. */
internal class DeferredProfilePinSource(private val api: () -> EditorMetaApi) : ProfilePinSource {
    override suspend fun postSettings(postId: String): ApiResult<PostSettings> = api().postSettings(postId)

    /**
     * Pinning and unpinning both go through this one call, chosen by the pinned flag.
     */
    override suspend fun setPostProfilePin(postId: String, pinned: Boolean): ApiResult<PostSettings> =
        api().setPostProfilePin(postId, pinned)
}
