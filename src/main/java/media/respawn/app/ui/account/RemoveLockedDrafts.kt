/*
 * Asks the drafts store to forget the shown locked drafts, maps the outcome to a message, clears
 * the caller's removing flag, then toasts the message.
 */
package media.respawn.app.ui.account

import android.content.Context
import android.content.res.Resources

import androidx.compose.runtime.MutableState

import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.authoring.LockedDraftsRemoval
import media.respawn.shared.authoring.drafts.LockedDrafts

/**
 * Forget the shown locked drafts, clear the removing flag and toast the outcome.
 */
internal suspend fun removeLockedDrafts(
    drafts: AccountDrafts,
    shown: LockedDrafts,
    context: Context,
    resources: Resources,
    removing: MutableState<Boolean>,
) {
    // The when has no else branch, so it must cover every removal outcome, and a new outcome must
    // be mapped here.
    val msg =
        when (drafts.forgetLocked(shown)) {
            LockedDraftsRemoval.Removed -> R.string.locked_drafts_removed
            LockedDraftsRemoval.AccountChanged -> R.string.locked_drafts_account_changed
            LockedDraftsRemoval.Failed -> R.string.locked_drafts_failed
        }
    // Cleared only after forgetLocked returns, so the flag stays set for the whole removal.
    removing.value = false
    toast(context, resources.getString(msg))
}
