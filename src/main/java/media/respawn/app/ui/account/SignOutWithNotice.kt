package media.respawn.app.ui.account

import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.shared.auth.SessionCleanupException
import media.respawn.shared.auth.SignOutResult

/**
 * Signs out through [drafts] (the session, then the drafts of the account), and hands [notify]
 * the string resource of the notice the person should read, if any: the server did not confirm the end of the session,
 * or this device kept some of the account's data. The device is signed out in every case.
 */
internal suspend fun signOutWithNotice(
    drafts: AccountDrafts,
    notify: (Int) -> Unit,
) {
    val notice =
        try {
            when (drafts.signOut()) {
                SignOutResult.Revoked -> null
                is SignOutResult.LocalOnly -> R.string.sign_out_local_only
            }
        } catch (failure: SessionCleanupException) {
            R.string.sign_out_cleanup_failed
        }
    notice?.let(notify)
}
