/*
 * Passes an ignored OAuth callback's reason to the caller's handler; receiveOAuthCallback invokes
 * it on the main thread.
 */
package media.respawn.app.di

import media.respawn.shared.auth.CallbackHandling
import media.respawn.shared.auth.IgnoredCallback

internal suspend fun ignoredCallbackHandler(
    onIgnored: (IgnoredCallback) -> Unit,
    handling: CallbackHandling.Ignored,
) {
    onIgnored(handling.reason)
}
