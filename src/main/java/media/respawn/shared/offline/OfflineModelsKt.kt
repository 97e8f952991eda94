package media.respawn.shared.offline

import media.respawn.shared.auth.AuthState

/**
 * The owner of the saved articles for an authentication state: none while it is unknown, the
 * account when signed in, the guest otherwise.
 *
 * @param state the authentication state to read the owner off
 *
 * @return the owner, or null when there is none to read
 */
fun offlineOwnerOf(state: AuthState): OfflineOwner? = when (state) {
    // The owner is null, not Guest, until the state is known.
    AuthState.Unknown -> null
    is AuthState.SignedIn -> OfflineOwner.Account
    // An ended session counts as the guest, the same as never signing in.
    AuthState.Guest, is AuthState.SessionEnded -> OfflineOwner.Guest
}
