package media.respawn.app.ui.account

import android.content.Context
import android.content.res.Resources

import media.respawn.app.authoring.AccountDrafts

/**
 * Sign out, toasting each notice the sign-out reports.
 */
internal suspend fun signOutAndNotify(
    drafts: AccountDrafts,
    context: Context,
    resources: Resources,
) = signOutWithNotice(drafts) { text ->
    toast(context, resources.getString(text))
}
