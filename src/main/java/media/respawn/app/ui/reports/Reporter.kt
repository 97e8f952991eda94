package media.respawn.app.ui.reports

import media.respawn.shared.auth.AuthState

/**
 * Who is filing a report.
 */
sealed interface Reporter {
    /** Not signed in. */
    data object Guest : Reporter

    /** Signed in as [userId]. */
    data class SignedIn(
        val userId: String?,
    ) : Reporter

    companion object {
        /** The reporter for [state]: signed in with its user id, anyone else a guest. */
        fun of(state: AuthState): Reporter =
            if (state is AuthState.SignedIn) SignedIn(state.userId) else Guest
    }
}
