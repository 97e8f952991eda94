package media.respawn.app.ui.account

import androidx.compose.runtime.MutableState

import media.respawn.app.authoring.AccountDrafts

/**
 * Read the account's unsent draft titles and pick the sign-out confirm shown to the
 * user, then clear the asking flag.
 */
internal suspend fun loadSignOutPrompt(
    drafts: AccountDrafts,
    signOutPrompt: MutableState<SignOutPrompt?>,
    askingDrafts: MutableState<Boolean>,
) {
    val names = drafts.unsentTitles()
    // The prompt is set before the asking flag clears, so the flag never drops without a prompt.
    signOutPrompt.value = SignOutPrompt.of(names)
    askingDrafts.value = false
}
