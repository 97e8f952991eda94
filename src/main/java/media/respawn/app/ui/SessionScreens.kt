package media.respawn.app.ui

import media.respawn.app.navigation.AuthoringEnvironment
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.notifications.NotificationsEnvironment
import media.respawn.shared.auth.AuthState

/**
 * The screen environments built per auth session, bundled together with the session's [AuthState]
 * so the session's own user id can be read from the same value.
 */
internal data class SessionScreens(
    val account: AccountEnvironment,
    val reader: ReaderEnvironment,
    val notifications: NotificationsEnvironment,
    val authoring: AuthoringEnvironment,
    val authState: AuthState,
) {
    /** Whether this session is signed in. */
    val signedIn: Boolean get() = authState is AuthState.SignedIn

    /** The signed-in user's id, or null while signed out. */
    val ownUserId: String? get() = (authState as? AuthState.SignedIn)?.userId
}
