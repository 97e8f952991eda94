package media.respawn.shared.authoring

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import media.respawn.shared.net.ApiResult

/**
 * State machine for the profile-pin menu item of one post: load the current
 * pin, then toggle it when the server reports that pinning is allowed
 * (`canPin`). The state only changes to the new pin after the server answers.
 */
public class ProfilePinMenu(
    public val postId: String,
    private val pins: ProfilePins,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow<ProfilePinState>(ProfilePinState.Loading)
    public val state: StateFlow<ProfilePinState> = mutableState.asStateFlow()

    /**
     * Shared by load and toggle, so a running call of either one blocks the other.
     */
    private var job: Job? = null

    /**
     * Reads the current pin from the server. Does nothing while a previous
     * request is still running.
     */
    public fun load() {
        // A running load or toggle makes this a no-op. Otherwise any state, including Changed,
        // goes back to Loading.
        if (job?.isActive == true) return
        mutableState.value = ProfilePinState.Loading
        job = scope.launch {
            mutableState.value = when (val result = pins.read(postId)) {
                is ApiResult.Success -> ProfilePinState.Ready(result.value)
                is ApiResult.Failure -> ProfilePinState.Failed(result)
            }
        }
    }

    /**
     * Toggles the pin. Does nothing unless the pin is loaded, not already
     * saving, may be pinned, and no other request is running. The state moves
     * to [ProfilePinState.Changed] only after the write returns.
     */
    public fun toggle() {
        // Only Ready can toggle. After Changed, load must run again first.
        val ready = state.value as? ProfilePinState.Ready ?: return
        if (ready.saving || !ready.pin.canPin) return
        if (job?.isActive == true) return

        // Set before launching, so a second tap in the meantime stops at the saving check.
        mutableState.value = ready.copy(saving = true, failure = null)
        job = scope.launch {
            // Taken from the snapshot read at call time, not from the current state.
            val wanted = !ready.pin.pinned
            val result = pins.set(postId, wanted)
            mutableState.value = when (result) {
                is ApiResult.Success -> ProfilePinState.Changed(result.value)
                // The pin stays as it was; the failure is shown alongside it.
                is ApiResult.Failure -> ready.copy(saving = false, failure = result)
            }
        }
    }
}
