package media.respawn.app.di

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import media.respawn.shared.authoring.ProfilePin

// Forwards each pin change to the profiles, keyed by the pin's author, on the main thread.
internal class ProfilePinCollector(
    private val container: AppContainer,
) : FlowCollector<ProfilePin> {
    override suspend fun emit(pin: ProfilePin) {
        // Only the author id is passed on; emit suspends until this main-thread call finishes, so
        // pins are handled one at a time.
        withContext(Dispatchers.Main) {
            container.profiles.onPinChanged(pin.authorId)
        }
    }
}
