package media.respawn.shared.authoring

import media.respawn.shared.api.models.PostSettings
import media.respawn.shared.net.ApiResult

/**
 * The narrow transport the pin feature depends on, so it can be backed by the
 * real API or by a fake.
 */
public interface ProfilePinSource {
    /** Reads the settings of a post, which include its profile pin. */
    public suspend fun postSettings(postId: String): ApiResult<PostSettings>

    /** Sets or clears the profile pin of a post and returns the resulting settings. */
    public suspend fun setPostProfilePin(postId: String, pinned: Boolean): ApiResult<PostSettings>
}
