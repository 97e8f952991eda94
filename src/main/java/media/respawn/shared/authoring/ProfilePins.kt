package media.respawn.shared.authoring

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import media.respawn.shared.net.ApiResult

/**
 * Reads and writes a post's profile pin through a [ProfilePinSource] and
 * publishes every successful write on [changes].
 */
public class ProfilePins(private val source: ProfilePinSource) {
    /**
     * With replay 0, a subscriber sees only writes made after it subscribes. Emit suspends only
     * when a subscriber lags more than eight values behind.
     */
    private val mutableChanges = MutableSharedFlow<ProfilePin>(
        replay = 0,
        extraBufferCapacity = CHANGES_BUFFER,
    )

    /**
     * Emits the pin returned by the server after each successful write.
     * Failures are not emitted.
     */
    public val changes: SharedFlow<ProfilePin> = mutableChanges.asSharedFlow()

    /** Reads the current pin of a post. */
    public suspend fun read(postId: String): ApiResult<ProfilePin> =
        when (val result = source.postSettings(postId)) {
            is ApiResult.Success -> ApiResult.Success(profilePinOf(result.value))
            is ApiResult.Failure -> result
        }

    /**
     * Sets the pin to [pinned]. The result is built from the server's answer,
     * not from the request.
     */
    public suspend fun set(postId: String, pinned: Boolean): ApiResult<ProfilePin> {
        // A failure is passed on as is. Only a success is mapped to a pin.
        val result = when (val settings = source.setPostProfilePin(postId, pinned)) {
            is ApiResult.Success -> ApiResult.Success(profilePinOf(settings.value))
            is ApiResult.Failure -> settings
        }
        // Emitted before returning, so set can suspend here until a lagging subscriber frees
        // buffer space.
        if (result is ApiResult.Success) mutableChanges.emit(result.value)
        return result
    }

    /** Creates the menu state machine for one post. */
    public fun menu(postId: String, scope: CoroutineScope): ProfilePinMenu =
        ProfilePinMenu(postId, this, scope)

    private companion object {
        /** Extra buffer of [changes], so writes are kept while no subscriber is collecting. */
        const val CHANGES_BUFFER = 8
    }
}
