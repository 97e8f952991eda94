package media.respawn.shared.authoring

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.authoring.AutopostState.Failed
import media.respawn.shared.authoring.AutopostState.Loaded
import media.respawn.shared.authoring.AutopostState.Loading
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ApiResult.Failure
import media.respawn.shared.net.ApiResult.Success

/**
 * Loads an autopost setting and toggles it, one call at a time. Each toggle is its
 * own write and this view follows its echo.
 */
public class AutopostSwitch(
    private val read: suspend () -> ApiResult<Autopost>,
    private val write: suspend (Boolean) -> ApiResult<Autopost>,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow<AutopostState>(Loading)
    public val state: StateFlow<AutopostState> = _state.asStateFlow()

    /**
     * Shared by load and set. Whichever job started last is the one checked, so a read and a write
     * never run together.
     */
    private var active: Job? = null

    public fun load() {
        // A load requested while any read or write is still running is dropped, not queued.
        if (active?.isActive == true) return
        _state.value = Loading
        active = scope.launch {
            _state.value = when (val result = read()) {
                is Success -> Loaded(result.value)
                is Failure -> Failed(result)
            }
        }
    }

    public fun set(on: Boolean) {
        // Toggles are ignored until a read has succeeded; in Loading or Failed there is no value
        // to flip.
        val current = _state.value as? Loaded ?: return
        // A repeated toggle to the value already shown, or one made while saving, sends no write.
        if (current.saving || !current.value.canChange || current.value.on == on) return
        // One call in flight: a second switch racing the first would let the
        // screen echo whichever response it reads last.
        if (active?.isActive == true) return
        // Optimistic: the switch flips at once while the write is in flight.
        _state.value = Loaded(current.value.copy(on = on), saving = true)
        active = scope.launch {
            _state.value = when (val result = write(on)) {
                // The echo is the source of truth.
                is Success -> Loaded(result.value)
                // On failure the previous value comes back with the failure attached.
                is Failure -> Loaded(current.value, failure = result)
            }
        }
    }

    public fun dismissFailure() {
        // Only a Loaded state carries a failure; any other state, or one with no failure, is left
        // as is.
        val current = _state.value as? Loaded ?: return
        if (current.failure != null) _state.value = current.copy(failure = null)
    }

    public companion object {
        /**
         * Failures from the API pass through as they are; only a success is mapped with
         * autopostOf.
         */
        public fun ofPost(api: EditorMetaApi, postId: String, scope: CoroutineScope): AutopostSwitch = AutopostSwitch(
            read = {
                when (val result = api.postSettings(postId)) {
                    is Success -> Success(autopostOf(result.value))
                    is Failure -> result
                }
            },
            write = { on ->
                when (val result = api.setPostAutopost(postId, on)) {
                    is Success -> Success(autopostOf(result.value))
                    is Failure -> result
                }
            },
            scope = scope,
        )

        public fun ofTest(api: EditorTestsApi, testId: String, scope: CoroutineScope): AutopostSwitch = AutopostSwitch(
            read = {
                when (val result = api.settings(testId)) {
                    is Success -> Success(autopostOf(result.value))
                    is Failure -> result
                }
            },
            write = { on ->
                when (val result = api.setAutopost(testId, on)) {
                    is Success -> Success(autopostOf(result.value))
                    is Failure -> result
                }
            },
            scope = scope,
        )
    }
}
