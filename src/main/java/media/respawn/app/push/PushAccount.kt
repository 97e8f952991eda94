package media.respawn.app.push

import media.respawn.shared.auth.AuthState

/** Push есть только у аккаунта: у гостя и после окончания сессии его нет. */
fun accountPushOf(auth: AuthState): AccountPush = when (auth) {
    // Kept apart from DENIED: an account not yet known neither allows nor denies push.
    AuthState.Unknown -> AccountPush.UNKNOWN
    is AuthState.SignedIn -> AccountPush.ALLOWED
    AuthState.Guest, is AuthState.SessionEnded -> AccountPush.DENIED
}
