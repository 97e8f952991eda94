/*
 * Models the sessions load as loading, a loaded session list or an auth failure.
 */
package media.respawn.app.ui.account

import media.respawn.shared.api.models.DeviceSession
import media.respawn.shared.auth.AuthFailure

/** Where the sessions load is. */
internal sealed interface SessionsLoad {
    data object Loading : SessionsLoad

    data class Loaded(
        val sessions: List<DeviceSession>,
    ) : SessionsLoad

    /**
     * Carries the AuthFailure that ended the load.
     */
    data class Failed(
        val failure: AuthFailure,
    ) : SessionsLoad
}
